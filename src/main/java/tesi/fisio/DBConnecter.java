/*
 * Runs one HTTP GET off the UI thread and parses the whole body as a JSON array. alTermine is the
 * only completion signal and runs on success and on failure alike, so callers read the outcome
 * through get().
 */
package tesi.fisio;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;

/* AsyncTask fetching a JSONArray from the web service:
 * execute(request); alTermine then runs on the UI thread, where get() gives the array,
 * or throws when the server can't be reached
 */
public class DBConnecter extends AsyncTask<String, Void, JSONArray> {

	Runnable alTermine;

	public DBConnecter(Activity activity){
		super();
	}

	@Override
	protected JSONArray doInBackground(String... request) {
		try (InputStream in = new URL(request[0]).openStream()){
			// The \\A delimiter makes next() return the whole stream as one token. An empty body
			// throws, and so does malformed JSON, and either one ends in cancel below.
			return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}catch(Exception e){
			//the server can't be reached: get() throws
			cancel(false);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		// alTermine must be assigned before execute, or this line throws NullPointerException.
		alTermine.run();
	}

	@Override
	protected void onCancelled(JSONArray result) {
		alTermine.run();
	}
}
