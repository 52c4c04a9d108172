/*
 * Talks to the app's backend as one shared, lazily created instance, using the request helpers it
 * inherits. Each fetch method builds a URL from the app's base address and does a GET. It passes
 * the JSON to Parser only when the API success check passes, and returns the HTTP code; it returns
 * CONNECTION_ERROR if the request throws, or 998 if reading the result throws. Reporting is a
 * two-step chain: postReport posts the report fields read from preferences and App.data, takes the
 * new report id from the reply, then postReportImages posts every stored image under that id while
 * reporting progress. getWeatherService alone builds its own short-timeout client instead of the
 * inherited helpers.
 */
package dk.melnenix.bilen.util.webservice;

import android.app.Activity;

import dk.melnenix.bilen.App;
import dk.melnenix.bilen.util.interfaces.UploadDataProgress;
import dk.melnenix.bilen.util.model.AccidentImage;
import dk.melnenix.bilen.util.model.Person;
import dk.taltaren.controllers.heap.NHeapController;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NProgressMultipartEntity;
import dk.taltaren.webservice.models.NResponse;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Class Webservice
 */
public class Webservice extends SSLWebserviceController
{
    /**
     * Shared instance, created on first call to getInstance and kept for the life of the process.
     */
    private static Webservice instance;

    /**
     * Prefix for every log line written by this class.
     */
    private String TAG = Webservice.class.getName();
    /**
     * Constructor
     */
    public Webservice()
    {
        super();
        // TIME_OUT is a static field, so this 60,000 ms value applies to every reader of it, not
        // only to this instance; it is set when the singleton is first built.
        NWebserviceConstants.TIME_OUT = 60*1000;

        // init runs before the retry and header settings below, so those settings are applied on
        // top of whatever init prepares.
        init();

        // Turns off the inherited retry option.
        setUseRetry(false);
        
        // Applies any custom headers before the first request is made.
        setMyHeaders();

        // Inherited logging switches: every request is logged in curl form with its headers and
        // response time, while bodies stay off as noted below.
        AUTO_LOG_ALL_CURLS = true;
        // Request and response bodies carry the user's personal data and are not logged.
        AUTO_LOG_RESPONSES = false;
        AUTO_LOG_REQUESTS = false;
        AUTO_LOG_HEADERS = true;
        AUTO_LOG_AS_CURL = true;
        AUTO_LOG_RESPONSE_TIME = true;
    }

    /**
     * Get the instance
     *
     * @return the instance
     */
    public static synchronized Webservice getInstance()
    {
        // The method is synchronized, so two threads calling it at once cannot each construct an
        // instance and change the static timeout twice.
        if (instance == null)
        {
            instance = new Webservice();
        }

        return instance;
    }

    private void setMyHeaders()
    {
        // The list is built empty, so the size check below skips the setter; a header added here
        // would be handed to the superclass for all requests.
        ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();

        if (headers.size() > 0)
        {
            setMyHeaderArrayList(headers);
        }
    }

    /**
     * Lets the inherited code check memory before work: it reports enough memory unless the heap
     * check with these two fixed thresholds says the heap is low.
     */
    @Override
    public boolean isEnoughMemory()
    {
        return !NHeapController.isCurrentHeapLow(0.7f, 0.5f);
    }
    
    int uploadPercent = 0;

    /**
     * Get translations
     *
     * @return the response code
     */
    public int getTranslation()
    {
        // The outer try covers the request itself and the inner try covers reading the reply, so a
        // failure gets a different code depending on which stage threw.
        try
        {
        	// Translations come from their own address, not from WEBSERVICE_URL like every other
        	// fetch here.
        	String url = App.getInstance().TRANSLATION_URL;
        	
            NResponse cr = curlHttpGet(url);
            try
            {
                // The parser runs only when the success check passes; on any other reply, the code
                // is returned and nothing is parsed.
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseTranslation(cr.getResponseJson());
                }
                // The raw HTTP code is returned in both cases, so callers must check it themselves
                // to know whether data was parsed.
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getTranslation parse", e);
                // Reached when the success check, the JSON read or the parser throws; the fixed
                // code 998 lets callers tell this apart from a connection failure.
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getTranslation connection", e);
            // Reached when curlHttpGet throws before any response exists.
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get brands
     *
     * @return the response code
     */
    public int getBrands()
    {
        // Same GET, parse-on-success and error-code pattern as getTranslation, against brands.json
        // under the base address.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "brands.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseBrands(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getBrands parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getBrands connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get the models of a brand
     *
     * @return the response code
     */
    public int getModels(String brandId)
    {
        try
        {
            // The brand id is pasted in unencoded with a slash before .json; for id 12 the path is
            // brands/index/12/.json.
            String url = App.getInstance().WEBSERVICE_URL + "brands/index/" + brandId + "/" + ".json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseModels(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getModels parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getModels connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get getAccidentCheckList
     *
     * @return the response code
     */
    public int getAccidentCheckList()
    {
        // Fetches check_list.json and hands the reply to the checklist parser, with the same
        // return codes as the other fetches.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "check_list.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseChecklist(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getAccidentCheckList parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getAccidentCheckList connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }
    
    /**
     * Get glass
     *
     * @return the response code
     */
    public int getGlass()
    {
        // Fetches glass/index.json; both error codes are returned exactly as in getTranslation.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "glass/index.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseGlass(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getAccidentCheckList parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getGlass connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get getTipsList
     *
     * @return the response code
     */
    public int getTips()
    {
        // Fetches tips.json for the tips parser, following the same two-stage error handling.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "tips.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseTipslist(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getTipsList parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getTipsList connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get getRoadhelp
     *
     * @return the response code
     */
    public int getRoadhelp()
    {
        // Fetches roadside_assistance.json; the reply is parsed only on API success.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "roadside_assistance.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseRoadhelp(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getRoadhelp parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getRoadhelp connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get contacts
     *
     * @return the response code
     */
    public int getContacts()
    {
        // Fetches contacts.json for the contact list parser.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "contacts.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseContactList(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getContactsList parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getContactsList connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get crash types
     *
     * @return the response code
     */
    public int getCrashTypes()
    {
        // Fetches crash_types.json; postReport later sends a crash type id that is read from
        // preferences.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "crash_types.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseCrashTypes(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getCrashTypes parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getCrashTypes connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get insurance companies
     *
     * @return the response code
     */
    public int getCompaniesTypes()
    {
        // Fetches insurance_companies.json; postReport later reads App.data.companiesMap to turn a
        // stored company value into an id.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "insurance_companies.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseCompanies(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getCompaniesTypes parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getCompaniesTypes connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get repair shops
     *
     * @return the response code
     */
    public int getRepairShops()
    {
        // Fetches garages/filtered.json for the repair shop parser.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "garages/filtered.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseRepairShops(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getRepairShops parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getRepairShops connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get emergency rooms
     *
     * @return the response code
     */
    public int getEmergencyRooms()
    {
        // Fetches emergency_rooms.json with the same return codes as the other fetches.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "emergency_rooms.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseEmergencyRooms(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getRepairShops parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getEmergencyRooms connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Get getContent
     *
     * @return the response code
     */
    public int getContent()
    {
        // Fetches contents.json for the content parser.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "contents.json";

            NResponse cr = curlHttpGet(url);
            try
            {
                if (NWebserviceConstants.isApiSuccess(cr))
                {
                    Parser.parseContent(cr.getResponseJson());
                }
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " getContent parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " getContent connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }
    
    /**
     * Subscribes a phone number to, or unsubscribes it from, the weather service by filling three
     * placeholders in WEATHERSERVICE_URL and posting to the result. Starts as CONNECTION_ERROR and
     * becomes 200 only if execute returns without throwing.
     */
    public int getWeatherService(String phNum, String zipcode, boolean subscribe)
    {
        int responseCode = NWebserviceConstants.CONNECTION_ERROR;

        // Plain text replace, so every occurrence of the placeholder is filled and the number is
        // not URL-encoded.
        String url = App.getInstance().WEATHERSERVICE_URL.replace("[phonenumber]",phNum);
        
        // When unsubscribing, the literal "stop" takes the zip code's place; for example, a
        // template ending in "[zipcode]" ends in "stop".
        if (subscribe)
        	url = url.replace("[zipcode]",zipcode);
        else
        	url = url.replace("[zipcode]","stop");
        
        // The service id comes from the loaded translations, so getTranslation must have filled
        // App.data.translation first or this throws.
        url = url.replace("[weatherserviceid]",App.data.translation.MyDataWeatherServiceID);
        
        NLog.d("URL "+url);
        
        HttpParams httpParams = new BasicHttpParams();
        // One second for both connect and read, far shorter than the 60 s shared timeout; this
        // client does not read TIME_OUT.
        int TIMEOUT_MILLISEC = 1000;
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

        // A new client per call, separate from the inherited helpers, so their headers, logging
        // and settings do not apply here.
        HttpClient httpclient = new DefaultHttpClient(httpParams);

        try {
            /* Set the request URL in a HTTP post object */
            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Content-Type", "application/json");
            // The response is not read or checked; reaching the next line only means the request
            // did not throw.
            httpclient.execute(httppost);
            // Set to 200 whatever status the server actually returned.
            responseCode = 200;
        } catch (ClientProtocolException e) {
            // Protocol errors leave responseCode at CONNECTION_ERROR.
            e.printStackTrace();
        } catch (IOException e) {
            // Network errors, including the one-second timeouts, also leave CONNECTION_ERROR.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // A phone number or zip code that does not fit in a URI
            e.printStackTrace();
        } finally {
            // Releases the connection and the unread response
            httpclient.getConnectionManager().shutdown();
        }
        
        // Either 200 or CONNECTION_ERROR; no other value can come out.
        return responseCode;
    }
    

    /**
     * Post the contact permission
     *
     * @return the response code
     */
    public int postAllowContact(boolean allowContact)
    {
        // Posts the stored email with the opt-in flag; the email defaults to an empty string when
        // none is saved.
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "clients/add.json";
            NJSONObject data = new NJSONObject();
            data.put("email", App.sharePreferences.getString("MY_DATA_EMAIL", ""));
            data.put("opt_in", allowContact);
            // Any failure while building or sending the request falls to the outer catch and
            // yields CONNECTION_ERROR.
            NResponse cr = curlHttpPost(url, data);
            try
            {
                // The code is returned with no success check; callers decide what a non-success
                // code means.
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " postAllowContact parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            NLog.e(TAG + " postAllowContact connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }

    /**
     * Sends one accident report and then its images, returning the image upload's code when both
     * steps succeed. Reads the user's data, the chosen car and crash details from preferences, and
     * the counterparts and witnesses from App.data. Any exception, including a reply without
     * data.Report.id, returns CONNECTION_ERROR and no images are sent.
     */
    @SuppressWarnings("deprecation")
	public int postReport(Activity activity, UploadDataProgress pudp, int carnr)
    {
        // crash type
        // crash description
        // crash timestamp
        // Crash location
        // personal data
        // car data
        // counterpart(s)
        // witness(es) optional
        
    	NLog.e(TAG,"postReport running");
        String myName = App.sharePreferences.getString("MY_DATA_NAME", "");
        String myAddress = App.sharePreferences.getString("MY_DATA_ADDRESS", "");
        String myPhone = App.sharePreferences.getString("MY_DATA_PHONE", "");
        String myEmail = App.sharePreferences.getString("MY_DATA_EMAIL", "");

        String myInsuranceCompany = App.sharePreferences.getString("MY_DATA_COMPANY_ID", "");
        NLog.e(TAG,"myInsuranceCompany = "+myInsuranceCompany);
        
        // The stored value is used as a key into companiesMap, so the id sent is whatever the map
        // holds for it.
        String myInsuranceCompanyId = App.data.companiesMap.get(myInsuranceCompany);
        NLog.e(TAG,"myInsuranceCompanyId = "+myInsuranceCompanyId);
        
        boolean allowContact = App.sharePreferences.getBoolean("MY_DATA_ALLOW_CONTACT", false);

        String myCarRegnr = "";
        String myCarModel = "";
        String myCarYear = "";
        // carnr picks the key set; any value other than 1 or 2 leaves the three car fields as
        // empty strings.
        if (carnr == 1)
        {
        	myCarRegnr = App.sharePreferences.getString("MY_CAR_REGNR", "");
	        myCarModel = App.sharePreferences.getString("MY_CAR_MODEL_ID", "");
	        myCarYear = App.sharePreferences.getString("MY_CAR_YEAR", "");
        } else if (carnr == 2)
        {
        	myCarRegnr = App.sharePreferences.getString("MY_CAR_REGNR2", "");
	        myCarModel = App.sharePreferences.getString("MY_CAR_MODEL_ID2", "");
	        myCarYear = App.sharePreferences.getString("MY_CAR_YEAR2", "");
        }
        	
        // the stored inspection value is read but an empty one is sent
        App.sharePreferences.getString("MY_CAR_INSPECTED", "");
        String myCarInspected = "";

        String crashAddress = App.sharePreferences.getString("STEP1_ADDRESS", "");
        String crashTypeID = App.sharePreferences.getString("CRASH_TYPE_ID", "");
        String description = App.sharePreferences.getString("MY_COMMENT", "");        
        // If no crash time was saved, the current time in seconds is used, so a report always
        // carries a timestamp.
        long timestamp = App.sharePreferences.getLong("CRASH_TIMESTAMP", System.currentTimeMillis()/1000);
        
        try
        {
            String url = App.getInstance().WEBSERVICE_URL + "reports/add.json";
            NJSONObject data = new NJSONObject();

            // Form-style keys in Model[field] shape are put into one JSON object that is posted as
            // a whole.
            data.put("Report[crash_type_id]", crashTypeID);
            data.put("Report[description]", description);
            data.put("Report[incident_timestamp]", timestamp);
            data.put("Location[address]", crashAddress);
            data.put("Client[insurance_company_id]", myInsuranceCompanyId);
            data.put("Client[name]", myName);
            data.put("Client[address]", myAddress);
            data.put("Client[email]", myEmail);
            data.put("Client[phone_number]", myPhone);
            data.put("Client[opt_in]", allowContact);
            data.put("ClientCar[car_model_id]", myCarModel);
            data.put("ClientCar[registration_nr]", myCarRegnr);
            data.put("ClientCar[last_safety_inspection]", myCarInspected);
            data.put("ClientCar[year]", myCarYear);
            
            // Only the last entry is checked; if it has no data it is removed from the shared list
            // itself, so the trimmed list stays trimmed after this call.
            if (!App.data.getCounterpartyList().isEmpty()) {
            	if (!App.data.getCounterpartyList().get(App.data.getCounterpartyList().size()-1).hasData()) {
            		App.data.getCounterpartyList().remove(App.data.getCounterpartyList().size()-1);	
            	}

            	// A reversed copy is sent, so the shared list keeps its order and a retry sends the
            	// same order again.
            	ArrayList<Person> counterparties = new ArrayList<Person>(App.data.getCounterpartyList());
            	// After reversing, indexes count from the last entry; with [A, B, C], C is sent as
            	// CounterPart[0] and A as CounterPart[2].
            	Collections.reverse(counterparties);
                for (int cp = 0; cp < counterparties.size(); cp++) {
                    String insuranceId = "CounterPart["+cp+"][insurance_company_id]";
                    String nameStr = "CounterPart["+cp+"][name]";
                    String addressStr = "CounterPart["+cp+"][address]";
                    String emailStr = "CounterPart["+cp+"][email]";
                    String phoneStr = "CounterPart["+cp+"][phone_number]";
                    String regnrStr = "CounterPart["+cp+"][registration_nr]";
                    Person cP = counterparties.get(cp);

                    data.put(insuranceId, cP.getInsuranceCompanyId());
                    data.put(nameStr, cP.getName());
                    data.put(addressStr, cP.getAddress());
                    data.put(emailStr, cP.getEmail());
                    data.put(phoneStr, cP.getPhoneNumber());
                    data.put(regnrStr, cP.getRegNumber());
                }
            }

            // Same trim of an empty last entry as for counterparts, also on the shared list.
            if (!App.data.getWitnessesList().isEmpty()) {
            	if (!App.data.getWitnessesList().get(App.data.getWitnessesList().size() - 1).hasData()) {
            		App.data.getWitnessesList().remove(App.data.getWitnessesList().size() - 1);	
            	}
                // Witnesses are not reversed: Witness[0] is the first entry in the shared list.
                for (int w = 0; w < App.data.getWitnessesList().size(); w++) {
                    String nameStr = "Witness["+w+"][name]";
                    String addressStr = "Witness["+w+"][address]";
                    String emailStr = "Witness["+w+"][email]";
                    String phoneStr = "Witness["+w+"][phone_number]";
                    Person wP = App.data.getWitnessesList().get(w);

                    data.put(nameStr, wP.getName());
                    data.put(addressStr, wP.getAddress());
                    data.put(emailStr, wP.getEmail());
                    data.put(phoneStr, wP.getPhoneNumber());
                }
            }
            
            NResponse responseJson = curlHttpPost(url, data);
            // The report id is read from data.Report.id in the reply; a missing level makes the
            // getter throw, which ends in CONNECTION_ERROR.
            NJSONObject dataJson = responseJson.getResponseJson().getNJSONObject("data");
            NJSONObject ReportJson = dataJson.getNJSONObject("Report");
            String ReportID = ReportJson.getString("id");
            
            // The id ties the image upload to this report; the code returned is the upload's, not
            // the report post's.
            return postReportImages(activity, ReportID, pudp);
            
        } catch (Exception e)
        {
            NLog.e(TAG + " postAllowContact connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }
    
    /**
     * Builds one JSON object holding every stored image as Assets[n] entries and posts it with a
     * progress listener. The counter n runs across three sources in a fixed order: surroundings
     * images, then car 1 areas, then car 2 areas. Null images are skipped without using an index,
     * so indexes stay contiguous.
     */
    @SuppressWarnings("deprecation")
	private int postReportImages(Activity activity, String ReportID, final UploadDataProgress mUploadDataProgress)
    {
    	NJSONObject data = new NJSONObject();
    	try
        {
            NResponse cr;
            int cnt = 0; 
            ArrayList<AccidentImage> imgList;
        	// Iterates a copy, so changes to the shared list during the loop do not affect the
        	// upload.
        	imgList = new ArrayList<AccidentImage>(App.data.getSurroundingsImages());
            for (int i=0; i<imgList.size(); i++)
        	{
            	if (imgList.get(i) != null) {
    	    		NLog.d("postReportImages surr "+i+" "+imgList.get(i).getPath());
    	            // The same key is put again for each image, so data ends up with one
    	            // Report[id]; if there are no non-null images at all, data stays empty.
    	            data.put("Report[id]", ReportID);
    		        // Each image is resized and encoded here, one by one, while the request is
    		        // being built.
    		        data.put("Assets["+cnt+"][base64]", imgList.get(i).getResizedBase64JPEGFromURI(activity));
    		        // Surroundings images carry no is_counterpart field; only the car area images
    		        // below set it.
    		        data.put("Assets["+cnt+"][position]", imgList.get(i).getAreaIndex());
    		        cnt++;
            	}
        	}
            
            String url = App.getInstance().WEBSERVICE_URL + "reports/add.json";
            // Copying into a new HashMap means the it.remove() below empties only the copy,
            // leaving App.data's containers intact.
            HashMap<Integer, ArrayList<AccidentImage>> map = new HashMap<Integer, ArrayList<AccidentImage>>(App.data.getCar1AreaContainers());
            
	        // HashMap order is not key order, so car 1 areas may be numbered in any order, but cnt
	        // keeps counting on from the surroundings images; two surroundings images make the
	        // first car 1 image Assets[2].
	        Iterator<Map.Entry<Integer, ArrayList<AccidentImage>>> it = map.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry<Integer, ArrayList<AccidentImage>> pairs = it.next();
	            ArrayList<AccidentImage> temparr = pairs.getValue();
	            for (int i=0; i<temparr.size(); i++)
            	{
	            	if (temparr.get(i) != null) {
	    	            NLog.d("postReportImages acc  "+i+" "+temparr.get(i).getPath());
	    	            data.put("Report[id]", ReportID);
	    		        data.put("Assets["+cnt+"][base64]", temparr.get(i).getResizedBase64JPEGFromURI(activity));
	    		        data.put("Assets["+cnt+"][position]", temparr.get(i).getAreaIndex());
	    		        // 0 marks the user's own car, set against the 1 used for car 2 below.
	    		        data.put("Assets["+cnt+"][is_counterpart]", 0);
	    		        cnt++;
	            	}
            	}
	            it.remove();
	        }
	        
        	// A fresh copy of car 2's containers, handled the same way as car 1 and continuing the
        	// same counter.
        	map = new HashMap<Integer, ArrayList<AccidentImage>>(App.data.getCar2AreaContainers());
	        
	        Iterator<Map.Entry<Integer, ArrayList<AccidentImage>>> it2 = map.entrySet().iterator();
	        while (it2.hasNext()) {
	            Map.Entry<Integer, ArrayList<AccidentImage>> pairs = it2.next();
	            ArrayList<AccidentImage> temparr = pairs.getValue();
	            for (int i=0; i<temparr.size(); i++)
            	{
	            	if (temparr.get(i) != null) {
	    	            NLog.d("postReportImages2 acc "+i+" "+temparr.get(i).getPath());
	    	            
	    	            data.put("Report[id]", ReportID);
	    		        data.put("Assets["+cnt+"][base64]", temparr.get(i).getResizedBase64JPEGFromURI(activity));
	    		        data.put("Assets["+cnt+"][position]", temparr.get(i).getAreaIndex());
	    		        // 1 marks these images as belonging to the counterpart's car.
	    		        data.put("Assets["+cnt+"][is_counterpart]", 1);
	    		        cnt++;
	            	}
            	}
	            it2.remove();
	        }
            // Writes each key and value to the debug log before sending, which includes the base64
            // image data.
            final Iterator<String> iter = data.keys();
            while(iter.hasNext()) {
            	String key = iter.next();
        		Object obj = data.get(key);
	        	NLog.d(TAG,"ContentBody "+key +" = "+obj);
            }
            // Wraps the full JSON text only to measure its length; this body is not sent.
            StringBody tempBody = new StringBody(data.toString());
            // The JSON length is the denominator for progress, not the size of the multipart
            // request itself.
            final int fileLengthSum = (int)tempBody.getContentLength();
            NProgressMultipartEntity.NProgressListener nProgressListener = new NProgressMultipartEntity.NProgressListener()
            {
                @Override
                public void transferred(long byteRead)
                {
                    // byteRead is cast to int before the multiply and divide, so 5,000 of 20,000
                    // bytes gives 5000 * 100 / 20000 = 25.
                    int newPersent = (int) byteRead * 100 / fileLengthSum;
                    
                    // Progress is reported only if the caller passed a listener; with null, the
                    // upload runs silently.
                    if (mUploadDataProgress != null)
                    	mUploadDataProgress.progress(newPersent);
                    	
                }
            };
            
            // The null argument leaves the third parameter of the multipart upload unset, and the
            // images travel inside data as base64.
            cr = curlHttpPostMultiPartBase64(url, data, null, nProgressListener);
            try
            {
                // Returned without a success check; postReport hands this code straight back to
                // its caller.
                return cr.getResponseCode();
            } catch (Exception e)
            {
                NLog.e(TAG + " postReportImages parse", e);
                return 998;
            }
        } catch (Exception e)
        {
            // Any exception while encoding images, building the request or sending it returns
            // CONNECTION_ERROR, even though the report itself was already created.
            NLog.e(TAG + " postReportImages connection", e);
            return NWebserviceConstants.CONNECTION_ERROR;
        }
    }
}
