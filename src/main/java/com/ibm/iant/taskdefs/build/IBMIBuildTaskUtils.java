package com.ibm.iant.taskdefs.build;

import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.iant.types.Objects;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.repository.common.util.ObfuscationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class IBMIBuildTaskUtils {

    public static String copyright = "(c) Copyright Example Corp 2010."; //$NON-NLS-1$

    /**
     * Tests if the passed in IBMIObject is a library
     * 
     * @param hostObject host object
     * @return true or false
     */
    public static boolean isLibraryType(IISeriesHostObjectBrief hostObject) {
        // A missing type counts as not a library. The comparison ignores case and surrounding
        // spaces.
        String type = hostObject.getType();
        if (type == null) {
            return false;
        }
        return type.trim().equalsIgnoreCase("*LIB");
    }
    
    /**
     * Tests if the passed in IBMIObject is a library
     * 
     * @param objects the Objects to test
     * @return true or false
     */
    public static boolean isLibraryType(Objects objects) {
        // The type of objects must be set, because there is no null check here.
        return objects.getType().trim().equalsIgnoreCase("*LIB");
    }
    

    /**
     * Helper method to check if a user input is a ant property value.
     * 
     * @param name
     *            a user input parameter
     * @return true if is an ant property value, false otherwise.
     */
    public static boolean isAntProperty(String name) {

        // Checks the whole string with no trimming: "${a}" matches, but " ${a}" and "x${a}" do
        // not. name must not be null.
        if (name.startsWith("${") && name.endsWith("}")) {
            return true;
        }
        return false;
    }

    /**
     * check if the name is ant property and extract the property name from it
     * 
     * @param name
     *            name of the ant property, with pattern "${propertyName}"
     * @return property name, or the passed in name if it is not an ant property
     */
    public static String extractAntPropertyName(String name) {

        if (!isAntProperty(name)) {
            return name;
        } else if (name.trim().equals("${}")) {
            return "";
        } else {
            // Strips the leading "${" and the trailing "}". Example: "${src.lib}" gives "src.lib".
            return name.substring(2, name.trim().length() - 1);
        }
    }

    /**
     * check if the name is a variable, i.e. starts with "&"
     * 
     * @param name
     *            name of the variable
     * @return true if it is a variable, false otherwise
     */
    public static boolean isVariable(String name) {

        // name must not be null.
        if (name.startsWith("&")) {
            return true;
        }
        return false;
    }

    /**
     * Tests whether the passed in character is valid in the name of variables/ant properties It is valid if it is a underscore, digit or English
     * letter.
     * 
     * @param c
     *            the passed in character
     * @return is valid or not
     */
    public static boolean isValidNameChar(char c) {
        // Letters must be ASCII, but Character.isDigit also accepts non-ASCII digits.
        if ((('A' <= c) && (c <= 'Z')) || (('a' <= c) && (c <= 'z')) || Character.isDigit(c) || ('_' == c)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getProvidedPassword(String filePath) {
        File passwordFile = new File(filePath);
        try {
            return decryptPassword(passwordFile);
        } catch (Exception exception) {
            // Callers see any read or decrypt failure as a NullPointerException with no message or
            // cause.
            throw new NullPointerException();
        }
    }

    /**
     * 
     * Decrypts a password stored in a file.
     * 
     * 
     * 
     * @param passwordFile
     *            a file containing the encrypted password.
     * 
     * @return decrypted password
     * 
     * @throws GeneralSecurityException
     * 
     * @throws IOException
     * 
     */

    public static String decryptPassword(File passwordFile) throws GeneralSecurityException, IOException {

        return PasswordHelper.getPassword(passwordFile);

    }

    /**
     * 
     * Obtain password from the specified file.
     * 
     * 
     * 
     * @param passwordFile
     *            the file where the encoded password is stored.
     * 
     * @return the password in clear text.
     * 
     * @throws GeneralSecurityException
     * 
     * @throws IOException
     * 
     */

    public static String getPassword(File passwordFile) throws GeneralSecurityException, IOException {

        StringBuffer fileContent = new StringBuffer();

        FileInputStream inputStream = new FileInputStream(passwordFile);

        byte[] buffer = new byte[256];

        for (int readbytes = inputStream.read(buffer); readbytes != -1; readbytes = inputStream.read(buffer)) {

            // Each chunk of up to 256 bytes is decoded on its own with the platform default
            // charset. The joined text is encoded back with that charset before decrypting.
            fileContent.append(new String(buffer, 0, readbytes));

        }

        inputStream.close();

        return new String(ObfuscationHelper.decrypt(fileContent.toString().getBytes()));

    }

}
