/*
 * Collects library objects, source members and IFS paths, and tests them as a group against a host
 * connection. Entries are added through the three create methods, which return the new entry so
 * its setters can fill it in afterwards. allExist and noneExist then read the lists. Both checks
 * stop at the first entry that decides the answer, and both return true when all lists are empty.
 * Object and member checks go to IAntTaskUtils, while path checks query the integrated file system
 * directly.
 */
package com.ibm.iant.types;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.iant.taskdefs.IAntTaskUtils;

import java.io.IOException;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class IBMIResourceDependencies {
    
    /**
     * Inside this class, Object means the nested Object class below, not java.lang.Object, so this
     * vector holds only object entries.
     */
    private Vector<Object> objects = new Vector<Object>();
    private Vector<Member> members = new Vector<Member>();
    private Vector<Path> paths = new Vector<Path>();
    
    /**
     * The entry is stored before its fields are set, so setters called on the returned instance
     * still reach the stored entry.
     */
    public Object createObject() {
        Object d = new Object();
        objects.add(d);
        return d;
    }
    public Member createMember() {
        Member d = new Member();
        members.add(d);
        return d;
    }
    public Path createPath() {
        Path d = new Path();
        paths.add(d);
        return d;
    }

    /**
     * Zero here means both checks below return true without contacting the host.
     */
    public int size() {
        return members.size() + paths.size() + objects.size();
    }
    
    /**
     * Checks members first, then paths, then objects, and skips the later groups once one entry is
     * missing; with a missing member, no path or object is queried.
     */
    public boolean allExist(AS400 conn) {
        
        boolean exist = true;
        
        for (Member m : members) {
            if (! m.exists(conn)) {
                exist = false;
                break;
            }
        }
        
        if (exist) {
            for (Path p : paths) {
                if (! p.exists(conn)) {
                    exist = false;
                    break;
                }
            }
        }
        
        if (exist) {
            for (Object o : objects) {
                if (! o.exists(conn)) {
                    exist = false;
                    break;
                }
            }
        }
        
        return exist;
    }
    
    /**
     * Runs in a different order from allExist (objects, then members, then paths) and returns
     * false at the first entry that is found.
     */
    public boolean noneExist(AS400 conn) {
        
        boolean none = true;
        
        for (Object o : objects) {
            if (o.exists(conn)) {
                none = false;
                break;
            }
        }
        
        if (none) {
            for (Member m : members) {
                if (m.exists(conn)) {
                    none = false;
                    break;
                }
            }
        }
        
        if (none) {
            for (Path p : paths) {
                if (p.exists(conn)) {
                    none = false;
                    break;
                }
            }
        }
        
        return none;
    }
    
    public class Object {
        String library;
        String name;
        String type;
        String attribute;
        
        public void setLibrary(String library) {
            this.library = library;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setType(String type) {
            this.type = type;
        }
        public void setAttribute(String attribute) {
            this.attribute = attribute;
        }
        
        /**
         * Fields that were never set are passed on as null.
         */
        public boolean exists(AS400 conn) {
            return IAntTaskUtils.doesObjectExist(conn, library, name, type, attribute);
        }
    }
    
    public class Member {
        String library;
        String file;
        String name;
        String type;
        
        public void setLibrary(String library) {
            this.library = library;
        }
        public void setFile(String file) {
            this.file = file;
        }
        public void setName(String name) {
            this.name = name;
        }
        public void setType(String type) {
            this.type = type;
        }
        
        public boolean exists(AS400 conn) {
            return IAntTaskUtils.doesMemberExist(conn, library, file, name, type);
        }
    }
    
    public class Path {
        String path;
        
        public void setPath(String path) {
            this.path = path;
        }
        
        /**
         * An IOException from the IFS lookup fails the build with a BuildException instead of
         * counting the path as absent.
         */
        public boolean exists(AS400 conn) {
            boolean ret = false;
            try {
                ret = new IFSFile(conn, path).exists();
            } catch (IOException e) {
                throw new BuildException("Cannot check path " + path + ": " + e.getMessage(), e);
            }
            return ret;
        }
    }
}
