package dk.melnenix.bilen.util.webservice;

import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NProgressMultipartEntity;
import dk.taltaren.webservice.models.NResponse;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Base of Webservice: makes the GET, form POST and multipart POST requests with Apache HttpClient,
 * sends the headers set on it, and logs each call through NLog as the AUTO_LOG_* switches say.
 * A request that cannot be made throws; the caller turns that into its connection error code.
 */
@SuppressWarnings("deprecation")
public class SSLWebserviceController
{
    /**
     * Tag every log line of this class is written under.
     */
    private String TAG = SSLWebserviceController.class.getSimpleName();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Attempts per request while retries are on **/
    private static final int RETRY_ATTEMPTS = 3;

    /** Master switch: nothing is logged unless it is on **/
    protected boolean AUTO_LOG_ALL_CURLS = false;
    protected boolean AUTO_LOG_RESPONSES = false;
    protected boolean AUTO_LOG_REQUESTS = false;
    protected boolean AUTO_LOG_HEADERS = false;
    /** Logs each request as the curl command that would make it **/
    protected boolean AUTO_LOG_AS_CURL = false;
    protected boolean AUTO_LOG_RESPONSE_TIME = false;

    private HttpClient httpClient;
    private boolean useRetry = true;
    private ArrayList<BasicHeader> myHeaderArrayList = new ArrayList<BasicHeader>();

    public SSLWebserviceController()
    {
        // Every request asks for JSON, until setMyHeaderArrayList replaces the whole list, this
        // header included.
        myHeaderArrayList.add(new BasicHeader("Accept", "application/json"));
    }

    /**
     * Builds the client with NWebserviceConstants.TIME_OUT as connect and read timeout
     */
    public void init()
    {
        HttpParams httpParams = new BasicHttpParams();
        // The same limit is used twice: for making the connection and for each wait on data while
        // reading.
        HttpConnectionParams.setConnectionTimeout(httpParams, NWebserviceConstants.TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, NWebserviceConstants.TIME_OUT);
        // init must run before any request, as execute uses this client. The pooling manager lets
        // requests from several threads share it.
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager(), httpParams);
    }

    /**
     * With retries on, a request that cannot be made is tried again, up to RETRY_ATTEMPTS times
     */
    public void setUseRetry(boolean useRetry)
    {
        this.useRetry = useRetry;
    }

    /**
     * Headers sent with every request, in place of the default ones
     */
    public void setMyHeaderArrayList(ArrayList<BasicHeader> headers)
    {
        // The list is kept as given and read on each request, so later changes to it reach later
        // requests.
        this.myHeaderArrayList = headers;
    }

    /**
     * Whether there is memory to spare for logging request bodies (images as base64)
     */
    public boolean isEnoughMemory()
    {
        return true;
    }

    public NResponse curlHttpGet(String url) throws IOException
    {
        HttpGet request = new HttpGet(url);
        logRequest(request, null);
        return execute(request);
    }

    /**
     * Posts the object's keys and values as a form
     */
    public NResponse curlHttpPost(String url, NJSONObject data) throws IOException
    {
        HttpPost request = new HttpPost(url);
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            // Every value is sent as its string form; String.valueOf turns null into the text
            // "null".
            pairs.add(new BasicNameValuePair(key, String.valueOf(data.opt(key))));
        }
        // The form body is encoded as UTF-8.
        request.setEntity(new UrlEncodedFormEntity(pairs, UTF8));
        logRequest(request, pairs);
        return execute(request);
    }

    /**
     * Posts the object's keys and values (images as base64 text) and the given files as one
     * multipart request; the listener hears how many bytes of it have been sent
     */
    public NResponse curlHttpPostMultiPartBase64(String url, NJSONObject data, Map<String, File> files, NProgressMultipartEntity.NProgressListener listener) throws IOException
    {
        HttpPost request = new HttpPost(url);
        NProgressMultipartEntity entity = new NProgressMultipartEntity(listener);
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            String value = String.valueOf(data.opt(key));
            // Each text part declares UTF-8, so non-ASCII text arrives as sent.
            entity.addPart(key, new StringBody(value, ContentType.create("text/plain", UTF8)));
            pairs.add(new BasicNameValuePair(key, value));
        }
        // Files may be null; the request then holds only the text parts.
        if (files != null)
        {
            for (Map.Entry<String, File> file : files.entrySet())
            {
                entity.addPart(file.getKey(), new FileBody(file.getValue()));
                // Logged in curl's "@path" form, so a logged curl line uploads the same file.
                pairs.add(new BasicNameValuePair(file.getKey(), "@" + file.getValue().getPath()));
            }
        }
        request.setEntity(entity);
        // A multipart body holds whole images; it is logged only when there is memory for it.
        logRequest(request, isEnoughMemory() ? pairs : null);
        return execute(request);
    }

    private NResponse execute(HttpRequestBase request) throws IOException
    {
        // The headers are added once, before the loop, so a retry does not send them twice.
        for (BasicHeader header : myHeaderArrayList)
        {
            request.addHeader(header);
        }
        // With retries on, a request is tried up to 3 times and the third failure is thrown; with
        // them off, the first failure is thrown.
        int attempts = useRetry ? RETRY_ATTEMPTS : 1;
        // The loop ends only by returning an answer or throwing.
        for (int attempt = 1; ; attempt++)
        {
            // Timed per attempt, so the logged time leaves out failed attempts.
            long start = System.currentTimeMillis();
            try
            {
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                // No entity gives an empty body. Reading the entity to its end hands the
                // connection back to the pool.
                String body = entity == null ? "" : EntityUtils.toString(entity, UTF8);
                // Any status code, 4xx and 5xx included, is returned as an answer; only an
                // IOException leads to another attempt.
                NResponse nResponse = new NResponse(response.getStatusLine().getStatusCode(), body);
                logResponse(request, nResponse, System.currentTimeMillis() - start);
                return nResponse;
            } catch (IOException e)
            {
                if (AUTO_LOG_ALL_CURLS)
                {
                    NLog.e(TAG, request.getMethod() + " " + request.getURI() + " failed (attempt " + attempt + "): " + e);
                }
                if (attempt >= attempts)
                {
                    throw e;
                }
            }
        }
    }

    private void logRequest(HttpRequestBase request, ArrayList<NameValuePair> pairs)
    {
        if (!AUTO_LOG_ALL_CURLS)
        {
            return;
        }
        // A multipart body is logged as curl -F fields, a form body as --data-urlencode fields.
        boolean multipart = request instanceof HttpPost && ((HttpPost) request).getEntity() instanceof NProgressMultipartEntity;
        if (AUTO_LOG_AS_CURL)
        {
            StringBuilder curl = new StringBuilder("curl -X ").append(request.getMethod());
            if (AUTO_LOG_HEADERS)
            {
                for (BasicHeader header : myHeaderArrayList)
                {
                    curl.append(" -H '").append(header.getName()).append(": ").append(header.getValue()).append("'");
                }
            }
            if (AUTO_LOG_REQUESTS && pairs != null)
            {
                for (NameValuePair pair : pairs)
                {
                    // Values are written as they are inside single quotes.
                    curl.append(multipart ? " -F '" : " --data-urlencode '").append(pair.getName()).append("=").append(pair.getValue()).append("'");
                }
            }
            curl.append(" '").append(request.getURI()).append("'");
            NLog.d(TAG, curl.toString());
        } else
        {
            NLog.d(TAG, request.getMethod() + " " + request.getURI());
            if (AUTO_LOG_HEADERS)
            {
                // Uses the list's toString, one entry per header.
                NLog.d(TAG, "Headers: " + myHeaderArrayList);
            }
            if (AUTO_LOG_REQUESTS && pairs != null)
            {
                NLog.d(TAG, "Request: " + pairs);
            }
        }
    }

    private void logResponse(HttpRequestBase request, NResponse response, long millis)
    {
        if (!AUTO_LOG_ALL_CURLS)
        {
            return;
        }
        if (AUTO_LOG_RESPONSE_TIME)
        {
            NLog.d(TAG, request.getURI() + " answered in " + millis + " ms");
        }
        if (AUTO_LOG_RESPONSES)
        {
            NLog.d(TAG, "Response " + response.getResponseCode() + ": " + response.getResponseString());
        }
    }
}
