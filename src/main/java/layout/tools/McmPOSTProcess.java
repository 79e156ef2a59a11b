package layout.tools;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.maxcropdata.maxcropmobile.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import model.Server;

/**
 * McmPOSTProcess class is responsible for the data transfer towards servers
 * <p/>
 */
public class McmPOSTProcess extends AsyncTask<Void, Void, String> {
    private MainActivity mainAct;
    private String login;
    public AsyncResponsePost delegate = null;
    private Server server;
    private String message;
    private String messageCheckSum = "";
    private String auth;
    private String guid;
    private int httpResponse;
    /**
     * The checksum is computed over the message followed by this constant, so changing it changes
     * every checksum sent.
     */
    private static final String checkSumSalt = "CHECKSUM_SALT_PLACEHOLDER";   //add some salt to the end of the message

    private ProgressDialog Dialog;


    /**
     * AsyncResponsePost interface used to catch server response
     *
     * @see AsyncResponsePost interface
     */

    public interface AsyncResponsePost {
        void processFinish(String output, int response);
    }

    /**
     * McmPOSTProcess constructor store all data required to send data toward server
     *
     * @param delegate    receives the server response
     * @param login       login name
     * @param auth        authentication code
     * @param message     data to POST
     * @param guid        guid sent along with the data
     * @param server      target server
     */
    public McmPOSTProcess(McmPOSTProcess.AsyncResponsePost delegate, String login, String auth, String message, String guid, Server server) {
        this.login = login;
        this.auth = auth;
        this.message = message;
        this.delegate = delegate;
        this.server = server;
        this.guid = guid;

        //create message checksum
        try {
            // If hashing throws, messageCheckSum stays "" and the request is still sent with an
            // empty checksum.
            messageCheckSum = PasswordUtils.plainPasswordToPasswordHash(this.message + checkSumSalt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(Void... params) {
        // These two need to be declared outside the try/catch
        // so that they can be closed in the finally block.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        String mcmJsonStr = null;

        try {

            // The path is appended directly, so server.toString() must already end with the path
            // separator.
            URL url = new URL(server.toString() + "dataregistration");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // -- build POST data
            Uri.Builder builder = new Uri.Builder() // encodes the parameters for the POST body
                    .appendQueryParameter("login", login)
                    .appendQueryParameter("auth", auth)
                    .appendQueryParameter("checksum", messageCheckSum)
                    .appendQueryParameter("guid", guid)
                    .appendQueryParameter("data", message)
                    .appendQueryParameter("db", server.getDatabase());

            // Logs the full payload and checksum at debug level.
            Log.d("MCM-WS", "data" + this.message);
            Log.d("MCM-WS", "checksum" + messageCheckSum);

            Log.d("MCM", server.toString()+"dataregistration");
            // Produces the percent-encoded "login=...&auth=...&..." string that is written as
            // UTF-8.
            String query = builder.build().getEncodedQuery();
            // -- push it out
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            // The body must be fully written and closed before getResponseCode, which completes
            // the request.
            os.close();

            urlConnection.connect();

            // error responses are read from the error stream
            InputStream inputStream;
            // Codes of 400 and above are read from getErrorStream, which may be null. In that case
            // null is returned and reported as 404.
            httpResponse = urlConnection.getResponseCode();
            if (httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = urlConnection.getInputStream();
            } else {
                inputStream = urlConnection.getErrorStream();
            }

            StringBuffer buffer = new StringBuffer();
            if (inputStream == null) {
                // --- Nothing new
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // readLine drops line breaks, so a multi-line response is joined without separators.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            if (buffer.length() == 0) {
                // --- Stream was not empty, but didn't read any lines
                return null;
            }
            mcmJsonStr = buffer.toString();
            Log.d("MCM-WS", mcmJsonStr);
        } catch (MalformedURLException e) {
            Log.d("MCM-WS!", e.toString());
            return null;

        } catch (ProtocolException e) {
            Log.d("MCM-WS!", e.toString());
            return null;
        } catch (IOException e) {
            Log.d("MCM-WS!", e.toString());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
        }
        // Null on any I/O failure, missing stream or empty body. Otherwise it is the raw response
        // text, even for error codes.
        return mcmJsonStr;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The delegate must be non-null. Any null result is reported as 404 whatever the real code
        // was, for example a 500 with an empty body.
        if (s != null) {
            //--passing response to passed asyncResponse interface based method which assigned in constructor
            delegate.processFinish(s, httpResponse);
        } else {
            //--if something wrong with server call, delegate will return 404 code
            delegate.processFinish(s, 404);
        }
    }


}
