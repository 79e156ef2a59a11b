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
 * McmPOSTProcess_ErrorReport class is responsible for sending error reports towards servers
 */
public class McmPOSTProcess_ErrorReport extends AsyncTask<Void, Void, String> {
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
     * The checksum is computed over the message plus this constant. Changing it changes every
     * checksum sent.
     */
    private static final String checkSumSalt = "CHECKSUM_SALT_PLACEHOLDER";   //add some salt to the end of the message

    private ProgressDialog Dialog;


    /**
     * AsyncResponsePost interface used to catch server response
     *
     */
    public interface AsyncResponsePost {
        void processFinish(String output, int response);
    }

    /**
     * McmPOSTProcess_ErrorReport constructor store all data required to send data toward server
     *
     * @param delegate receives the server response
     * @param login    login name
     * @param auth     authentication code
     * @param message  data to POST
     * @param guid     guid sent along with the data
     * @param server   target server
     */
    public McmPOSTProcess_ErrorReport(AsyncResponsePost delegate, String login, String auth, String message, String guid, Server server) {
        this.login = login;
        this.auth = auth;
        this.message = message;
        this.delegate = delegate;
        this.server = server;
        this.guid = guid;

        //create message checksum
        try {
            // If hashing throws, the report is still sent with an empty checksum.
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
            // The path is appended directly, so server.toString() must end with the path
            // separator.
            URL url = new URL(server.toString() + "errorreport");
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
            // Percent-encoded form body with the same keys as a data registration. It is written
            // as UTF-8 below.
            String query = builder.build().getEncodedQuery();
            Log.d("MCM", url.toString());

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            // The body must be closed before getResponseCode completes the request.
            os.close();

            urlConnection.connect();

            // error responses are read from the error stream
            InputStream inputStream;
            // Codes of 400 and above come from getErrorStream. A null stream makes the result
            // null.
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
            // readLine drops line breaks, so the joined text has none.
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
        // Null on failure or empty body. Otherwise it is the raw response text.
        return mcmJsonStr;
    }

    /**
     * The result is never passed to delegate here, so callers get no notification of success,
     * failure or the HTTP code.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
