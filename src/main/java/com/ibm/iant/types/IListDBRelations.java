package com.ibm.iant.types;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SystemValue;
import com.ibm.etools.iseries.comm.ISeriesAbstractHostAPIProcessor;
import com.ibm.etools.iseries.comm.ISeriesAbstractListProcessor;
import com.ibm.etools.iseries.comm.ISeriesElapsedTimer;
import com.ibm.etools.iseries.comm.filters.ISeriesAbstractFilterString;
import com.ibm.etools.iseries.comm.filters.ISeriesObjectFilterString;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostListBaseFactory;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostListObjectFactory;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostListStatusCallback;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief;
import com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectFactory;
import com.ibm.etools.iseries.comm.interfaces.ISeriesHostListObjectBasicFactory;

import java.util.ArrayList;
import java.util.List;

/** 
 * This class is meant to be used for retrieving data base relations for
 * an specific database object using the Host API QDBLDBR.
 * 
 */
 public class IListDBRelations extends ISeriesAbstractHostAPIProcessor {

// Data members
	
	public static final String Copyright =
	     "(C) Copyright Sample Vendor 2002, 2003.  All Rights Reserved.";
	    
    /**
     * Only this many bytes are read first, because the list's offset, entry count and entry size
     * in the generic header decide how much of the user space is read next.
     */
    protected static final int GENERIC_HEADER_SIZE = 192;

    private static final String TYPE_FILE = "*FILE";
    private static final String ATTR_ALL = "*ALL";
    private static final String NONE_OBJECT = "*NONE";
    
    /** value of listType indicating that interface wants only list of names */
    public static final int LIST_NAMES=0;
	/** value of listType indicating that interface wants basic SystemObjects */
	public static final int LIST_BASIC=1;
	
    /** what host command we run */	
    private static final String HOST_API = "QDBLDBR";

	/** prefix for what we print for log */
	private static final String LOG_PREFIX = HOST_API+": ";


    // Object factories:
    // 

    /**
     * The default object factory class to use if none is set.
     */
    private static final IISeriesHostListObjectFactory DEFAULT_LISTOBJECT_FACTORY_BRIEF = new ISeriesHostListObjectBasicFactory();

    /**
     * We defer the "real" init of the various hostAPI stuff until called. 
     * This flag records whether that init has been done.
     */
    private boolean initCalled = false;
    
    /**
     * list type
     */
    private final int listType = LIST_BASIC;

    /**
     * The factory to use to build each returned object.
     */
    private IISeriesHostListObjectFactory returnListFieldFactory;

// data members needed for each list request.

    /**
     * The filter string of the request being processed.
     */
    private ISeriesAbstractFilterString filterStringObject;

    /**
     * buildList reads each entry at fixed offsets (name at 20, library at 30), so those offsets
     * depend on this format.
     */
    private static final String listFormatRequest = "DBRL0100";
    /**
     * Indexes 0 to 4 are rebuilt for every request in initList; index 5, the error code structure,
     * is set once in init.
     */
    private static final int NBR_PARMS = 6;
    private final ProgramParameter[] parmList = new ProgramParameter[NBR_PARMS];

    /**
     * The list of objects returned to the caller.
     */
    private List<IISeriesHostObjectBrief> theObjectList;

    /**
     * The converters used to convert text for the program parameters,
     * one per parameter length.
     */
    private AS400Text text8, text10, text20;

    /**
     * The buffer used to retrieve data
     */
    private byte[] returnData;


// Constructors

	public IListDBRelations() {
		// No init here; getObjectList runs it on first use, so the converters are built for
		// whatever system is set by then.
		super();
        // turn on tracing
        setTracing(true, LOG_PREFIX);
	}

    public IListDBRelations(AS400 system) {
		super(system);
        // turn on tracing
        setTracing(true, LOG_PREFIX);
		// With a system given, init runs at once and getObjectList will not repeat it.
		init();
    }


// Methods


// getList methods

    /**
     * Returns the list of objects for the requested fsObj
     *
     * @param fsObj The filter string to retrieve objects for
     * @return A List of objects matching the request
     * @exception Exception if the host request fails
    */

    public List<IISeriesHostObjectBrief> getList(ISeriesAbstractFilterString fsObj) throws Exception {
        return getObjectList(fsObj);
    }

    /**
     * Similar to getList, except we tailor the returned List's elements so they
     * are the iSeries foreign host object of choice. For example, the
     * default object is ISeriesHostObjectBrief, which contains name, library, and
     * description information.
     *
     * @param fsObj The filter string to execute.
     * @param listFactory The object factory to use for the returned objects.
     * @return A List of objects matching the request, whose elements are of the type specified by the input factory.
     * @exception Exception if the host request fails
    */

    public List<IISeriesHostObjectBrief> getList(ISeriesAbstractFilterString fsObj, IISeriesHostListBaseFactory listFactory) throws Exception {
       // The factory must really be an IISeriesHostListObjectFactory, or this cast throws
       // ClassCastException.
       return getObjectList(fsObj,(IISeriesHostListObjectFactory)listFactory);
    }

    /**
     * This method returns a list of objects. The default factory returns
     * an IISeriesHostObjectBrief for each object.
     * @param fsObj The filter string to retrieve objects for
     * @return A List of objects matching the request
     * @exception Exception if the host request fails
     */

public List<IISeriesHostObjectBrief> getObjectList(ISeriesAbstractFilterString fsObj) throws Exception {

    return getObjectList(fsObj,DEFAULT_LISTOBJECT_FACTORY_BRIEF);
}

/**
 * Similar to getList, except we tailor the returned List's elements so they
 * are the iSeries foreign host object of choice. For example, the
 * default object is ISeriesHostObjectBrief, which contains name, library, and
 * description information.
 *
 * @param fsObj The filter string to execute.
 * @param listObjectFactory The object factory to use for the returned objects.
 * @return A List of objects matching the request, whose elements are of the type specified by the input factory.
 * @exception Exception if the host request fails
*/
public List<IISeriesHostObjectBrief>
    getObjectList(ISeriesAbstractFilterString fsObj, IISeriesHostListObjectFactory listObjectFactory) throws Exception  {

    return getObjectList(fsObj,listObjectFactory,null);

  }
 /**
  * This method returns a list of the objects matching the
  * user's request. The callback, if given, is registered to allow
  * cancelling the request and is told when processing starts.
  *
  * @param fsObj The filter string to use for retrieving the list of objects.
  * @param listObjectFactory Factory for returned objects
  * @param callback The callback to register for this request, may be null.
  * @return A List of objects matching the request, whos elements are of the type specified by
  * the input factory.
  * @exception Exception if the host request fails
  */

 public List<IISeriesHostObjectBrief>
     getObjectList(ISeriesAbstractFilterString fsObj, IISeriesHostListObjectFactory listObjectFactory, IISeriesHostListStatusCallback callback)  throws Exception  {
     // initList reads this field through getFilterStringObject, and the trace output calls
     // getFilterString, so it must be set before either runs.
     filterStringObject = fsObj; // do this first so we can gather stats.
     if (!initCalled) init(); // just to make sure!
     ISeriesElapsedTimer timer = null;
     if (isTraceOn())
     {
         timer = new ISeriesElapsedTimer(); // measure time to return
     }

     // A null factory is allowed; getListFieldFactory then falls back to the default brief
     // factory.
     setListObjectFactory(listObjectFactory);

     // Replaces theObjectList with a new list, so a list returned by an earlier call is never
     // changed by later requests.
     initList();  // initialize for this list

     // Registered before the host call so that isCancelled can end the request early in
     // getListFromAS400.
     registerCancelQuerier(callback); // allow them to cancel this one
     if (callback != null) {
    	 callback.startingFilterProcessing(fsObj);
     }
     
     internalGetList(fsObj, listObjectFactory); // do the actual work
     
     if (isTraceOn()) // end our time measurement to return
     {
         timer.setEndTime();
         int count = (theObjectList==null) ? 0 : theObjectList.size();
         timer.writeElapsedTime(getLogFileStream(),"Time to retrieve " + count + " fields "
         + " for request " + getFilterString());
         
         // Also write out names of things we retrieved
         logMessage("FIELDS RETURNED:");
         logMessage("-----------------");
         for (int idx=0; idx < theObjectList.size(); idx++) {
         	IISeriesHostObjectBrief obj = theObjectList.get(idx);
             logMessage("Record " +idx+ ": " + obj.getName());
         }
         logMessage(" ");
     }
     // Returns the live field; it stays as built until the next request replaces it.
     return theObjectList;
    }

// Internal/private methods

    /**
    * internal/private method called to actually get the list
    *
    * @param fsObj The filter string to retrieve fields for
    * @exception Exception if the host request fails
    */
    private void internalGetList(ISeriesAbstractFilterString fsObj, IISeriesHostListObjectFactory listObjectFactory)  throws Exception  {

       Exception errorExc = null;   // Exception thrown from host api to return to caller.
       // Created outside the try, so if creation fails, closeUserSpace is not called.
       createUserSpaceOnHost();     // create user space on host
       
       try {
          getListFromAS400(getFilterString());   // this here fills in theObjectList
       }
       catch (Exception exc) {
           // Kept back rather than thrown here so the user space is closed before the caller sees
           // the failure.
           errorExc = exc;
       } finally {
           closeUserSpace();      // close off user space on host
       }
       // Any exception received is thrown here, so we always close the user space
       // before returning control.
       if (errorExc != null) {
       	 logException(errorExc);
         throw errorExc;
       }
    }
    
    /**
     * perform one time only init
     */
    private void init() {
    	// indicate we have been called
    	initCalled = true;
        // The three converters use the client CCSID. Entry names are decoded later with the host
        // CCSID.
        AS400 system = getSystem(); // get default system

        // build program parm list. return data will be done via userspace

        // tell host the last parm, the api error code info.
        parmList[5] = getErrorCodeStructure().getInputProgramParameter(); // set error in parm code
        
     // Setup Data Converters
        text8 = new AS400Text(8, getClientCCSID(), system);
        text10 = new AS400Text(10, getClientCCSID(), system);
        text20 = new AS400Text(20, getClientCCSID(), system);
    }
    
    
    /**
     * perform once per request  init
     */
    private void initList() {
        // Warnings from the previous request must not carry over into this one.
        clearWarnings(); // clear last's info
        theObjectList = new ArrayList<IISeriesHostObjectBrief>();

        // reset the cancel flag for this request
        cancel = false;

        // Only ISeriesObjectFilterString is accepted; any other filter type throws
        // ClassCastException here.
        ISeriesObjectFilterString ffsObj = (ISeriesObjectFilterString)getFilterStringObject();
        setLibrary(ffsObj.getLibrary());
        setObjectName(ffsObj.getObject());
        setObjectType(ffsObj.getObjectType());

        parmList[0] = new ProgramParameter(getUserSpaceAPIName());        // user space name
        parmList[1] = new ProgramParameter(text8.toBytes(listFormatRequest)); // list format

        // Object name, then library, each padded to 10, giving the 20 characters the converter
        // expects, e.g. "MYFILE    MYLIB     ".
        String objectname = padString(getObjectName(), 10) +padString(getLibrary(), 10);
        parmList[2] = new ProgramParameter(text20.toBytes(objectname)); // Qualified object name
        parmList[3] = new ProgramParameter(text10.toBytes(padString(ATTR_ALL, 10))); // *ALL
        parmList[4] = new ProgramParameter(text10.toBytes(padString(ATTR_ALL, 10))); // *ALL
        
        // parm list is done
    }


    
    /**
    * Retrieves a list of matching field elements
    * This method does the actual work after the host request
    *
    * @param filterString The filter specifying the objects to be returned
    * @exception Exception if the host request fails
    */
    protected void getListFromAS400(String filterString) throws Exception {
     AS400 system = getSystem();
     boolean rungood = false;
     
    // Tell host to load the list in user space
    
     QSYSObjectPathName pgmName = new QSYSObjectPathName("QSYS", HOST_API, "PGM");
     ProgramCall as400_Pgmcall =  new ProgramCall(system);  // create as400 program object
     // Program path is QSYS/QDBLDBR, called with the six parameters built in init and initList.
     as400_Pgmcall.setProgram(pgmName.getPath(), parmList); // set pgm path and parmlist; Qualified Stored Proc Name.(Library/Pgm)

     rungood = as400_Pgmcall.run();

     // A failed run is reported only from the returned message list; the error code structure is
     // checked only when the run succeeds.
     if (rungood != true) {   // we have an error from host
       /* A first message of CPF3C23 is treated as a normal event and
        * no error is reported; for any other error we report it upwards. */
       AS400Message[] msgList = as400_Pgmcall.getMessageList();
       // A failed run with no messages throws nothing and goes on to read the user space.
       if (msgList != null && msgList.length > 0) {
         String firstMsgId = msgList[0].getID();
         // With CPF3C23 as the first message, processing continues exactly as after a successful
         // run.
         if (!"CPF3C23".equals(firstMsgId)) {
           // When no message text comes back, a generic error naming the API is thrown instead.
           String firstMsg = logHostMessages(as400_Pgmcall, HOST_API);
           if (firstMsg != null) {
             throw new Exception(firstMsg); // return first message
           }
           else {
             throw new Exception("Error running host API "+HOST_API);
           }
         }
       }
     }
     else {   // test for api error which could be incorrect file specified by request
       // The program can run yet still report an error through the error code structure; a
       // non-null text here aborts the request.
       String errorText = getErrorCodeStructure().getReturnedError();
       if (errorText != null) {                 // we got an api error message
          logMessage("host API has returned an error: " + errorText);
          throw new Exception(errorText); 
       }
     }

     // we could have been cancelled anywhere above! Take early exit.
     if (isCancelled()) return;

// Process the completed data in the user space

// Read in the header data from the user space so we can tell how big the list is

     returnData = new byte[GENERIC_HEADER_SIZE]; // enough for generic header
     // The header is read on its own first because the full user space size is not known until it
     // is parsed.
     try { // read the header
       readUserSpace(returnData, 0);  // read header
     } catch (Exception eeU) {
        logMessage("AS/400 field list host error: " + eeU.getMessage());
       throw eeU;
     }
     
     ISeriesAbstractListProcessor.HostAPIGenericListHeader genericHeader = new ISeriesAbstractListProcessor.HostAPIGenericListHeader(system);
     genericHeader.setInput(returnData);
     int userSpaceSize = genericHeader.getUserSpaceSize();
     int listStartingPosition = genericHeader.getListStartingPosition();
     int numItemsAvailableOnHost = genericHeader.getNbrListItems();
     int sizePerItem = genericHeader.getSizePerItem();
     if (isTraceOn())
     {
         genericHeader.logHeaderInfo(getLogFileStream(), LOG_PREFIX);  // log
     }

 
     // The whole user space is read, not just the list, because the list start offset is counted
     // from its beginning. With a list start of 200 and entries of 50 bytes, the third entry
     // begins at 300.
     returnData = new byte[userSpaceSize]; // re-specify size of buffer
     try {               // Read in rows of data
       readUserSpace(returnData, 0);         // read in entire userspace at once
     } catch (Exception eeU) {
       logMessage("AS/400 field list host error: " + eeU.getMessage());
       throw eeU;
     }
     // With zero entries the list stays empty and buildList is never called.
     if (numItemsAvailableOnHost > 0) {
        buildList(numItemsAvailableOnHost, listStartingPosition, sizePerItem);
     }

    }


    /** buildList - build list based on passed parms
    * If we get here, we have a list of dependent files to process.
    * Each one is turned into an object by the current object factory.
    */
     protected void buildList(int nbrRows, int listStartingPosition, int sizePerRow) throws Exception {

       // checks whether translation requires 2 bytes or not
       Boolean longxlate = dbcsConvert.get(getSystem()); // current AS400 object
       // QIGC is read from the host only once per AS400 object. Later calls take the cached value
       // from dbcsConvert.
       if (longxlate == null) {
      	SystemValue sysval = new SystemValue(getSystem(),"QIGC");
    	String QIGC = (String)sysval.getValue();
    	// Only the exact value "1" gives TRUE; any other value gives FALSE.
    	if (QIGC.equals("1")) longxlate = Boolean.TRUE;
    	else longxlate = Boolean.FALSE;

    	dbcsConvert.put(getSystem(),longxlate); // cache it in this AS400 object
       } 
     // Setup converter to use the host CCSID
       AS400Text textConvert10 = new AS400Text(10, getHostCCSID(), getSystem());
    // Process the list data
       String dependentFileName;
       String dependentLibraryname;
       // Each entry yields two 10-character fields in the host CCSID, the file name at offset 20
       // and its library at offset 30, both trimmed.
       int offset = listStartingPosition;   // byte offset into the returned data
       for (int loop=0; loop < nbrRows; loop++) {   // do all the rows
           //The total number of rows will come from the user space header.
    	   // parse [dependent file][dependent library]
    	   dependentFileName = (String)textConvert10.toObject(returnData,(offset+20)); // name
    	   dependentFileName=dependentFileName.trim();
    	   
    	   dependentLibraryname = (String)textConvert10.toObject(returnData, (offset+30) );
    	   dependentLibraryname = dependentLibraryname.trim();
    	   
    	   // Only an entry whose name is *NONE in any letter case and whose library is blank is
    	   // dropped. *NONE with a library, or any other name, is kept.
    	   if (!dependentFileName.equalsIgnoreCase(NONE_OBJECT) || ( dependentLibraryname.trim().length()) != 0)
         {       // skip the *NONE entry with a blank library
        	 // The factory gets *FILE and *ALL, and name, library, type and subtype are then set
        	 // on the result regardless of what the factory filled in.
        	 IISeriesHostObjectBrief basicObj = (com.ibm.etools.iseries.comm.interfaces.IISeriesHostObjectBrief)getListFieldFactory().createObject(TYPE_FILE,ATTR_ALL);

						basicObj.setName( dependentFileName );
						basicObj.setLibrary(dependentLibraryname);
						basicObj.setType(TYPE_FILE);
						basicObj.setSubType(ATTR_ALL);
                        theObjectList.add(basicObj);  // add new object to list
                    
         }   // endif not *none with blank library

           
          // The step is the entry size from the header, not a fixed width, so entries longer than
          // the two name fields are skipped over correctly.
          offset += sizePerRow;          // move over to next row
       } // next row

    }   // end building list.

        /**
        * set the object factory that is to be used in the
        * creation of the returned objects.
        *
        * @param factory The object factory to use.
        * @see IISeriesHostListObjectFactory
        */
         protected void setListObjectFactory(IISeriesHostListObjectFactory factory) {
         returnListFieldFactory = factory;
        }

        /**
        * Return the current object factory that is to be used in the
        * creation of objects.
        *
        * @return The current object factory.
        * @see IISeriesHostListObjectFactory
        */
         protected IISeriesHostListObjectFactory getListFieldFactory() {
         if (returnListFieldFactory != null) {
            return returnListFieldFactory;
         } else {
            return DEFAULT_LISTOBJECT_FACTORY_BRIEF;
         }
        }

    /**
     * Return the current filter string associated with the request being processed.
     *
     * @return The current filter string.
     */
     protected ISeriesAbstractFilterString getFilterStringObject() {
         return filterStringObject;
     }

    /**
     * Return the current filter string associated with the request being processed.
     *
     * @return The current filter string.
     */
     protected String getFilterString() {
       // Throws NullPointerException if called before getObjectList has stored a filter string.
       return filterStringObject.toString();
     }


     /**
    * Get and return the current object factory to be used in the
    * creation of each list item object.
    *
    * @return The object factory.
    * @see IISeriesHostListObjectFactory
    */

    protected IISeriesHostObjectFactory getObjectFactory() {
       // This factory is separate from the list factory; buildList always uses
       // getListFieldFactory.
       if (returnObjectFactory != null) {   // we have a factory
         return returnObjectFactory;
       } else { // return the default
         return getDefaultObjectFactory(); // use what we have hard coded in
       }
    }

    /**
    * Return the default object factory, if we have nothing else
    */
    protected IISeriesHostObjectFactory getDefaultObjectFactory() {
        return DEFAULT_OBJECT_FACTORY_BRIEF;
    }

}
