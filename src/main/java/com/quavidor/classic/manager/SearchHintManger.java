/*
 * Fetches a list of hint-file URLs, stores each listed file in app-private storage, and later
 * merges those files into one search-hint list. sendSearchHintRequest checks the token first.
 * downloadAutoSuggestion then sends the GET request through Volley, and downloadHintFiles starts
 * one background download for each non-empty URL. Each finished download saves its file name under
 * a per-category preference key and also writes a shared timestamp. getSuggestion reads those four
 * keys, parses each file as a JSON array and joins the arrays in artist, song, instrument, video
 * order, so the preference keys are the only link between downloading and reading.
 */
package com.quavidor.classic.manager;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.model.SearchAutoSuggest;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Downloads and reads the auto suggestion files used for search hints
 */
public class SearchHintManger {

	/**
	 * Each id only selects which preference key onPostExecute writes, so the values just need to
	 * be distinct; they do not set download order.
	 */
	private static final int SONG_FILE_DOWNLOAD_ID = 2;
	private static final int ARTIST_FILE_DOWNLOAD_ID = 1;
	private static final int INSTRUMENT_FILE_DOWNLOAD_ID = 3;
	private static final int VIDEO_FILE_DOWNLOAD_ID = 4;
	
	private static final String TAG = SearchHintManger.class.getSimpleName();

	/**
	 * Created lazily by getInstance on its first call and reused afterwards.
	 */
	private static SearchHintManger sSearchHintManger;

	private SearchHintManger() {
	}

	public static SearchHintManger getInstance() {
		if (sSearchHintManger == null)
			sSearchHintManger = new SearchHintManger();
		return sSearchHintManger;
	}

	/**
	 * This is to download auto suggestion files
	 * @param context
	 */
	public void sendSearchHintRequest(final Context context) {
		// Downloads start only after the token check succeeds; on failure nothing is requested and
		// previously stored files stay in use.
		RenewTokenManager.getInstance().validateToken(context, 
				new RenewTokenManager.IRenewTokenListener() {
					@Override
					public void onSuccess() {
						downloadAutoSuggestion(context);
						
					}
					@Override
					public void onFailed() {
						
					}
		}, TAG);

	}
	/** download auto suggest
	 * @param context
	 */
	private void downloadAutoSuggestion(Context context) {
		// The URL passes through Uri.Builder unchanged; no query parameters are added.
		Uri.Builder builder = Uri.parse(UrlConstants.getAutoSuggestUrl()).buildUpon();
		GsonRequest<SearchAutoSuggest> autoSuggestRequest = new GsonRequest<>(Request.Method.GET, builder.toString(),
				SearchAutoSuggest.class, null, new Response.Listener<SearchAutoSuggest>() {
					@Override
					public void onResponse(SearchAutoSuggest response) {
						// A null response is ignored, so earlier files and their preference
						// entries remain.
						if(response != null){
							downloadHintFiles(response);
						}
					}

				}, new Response.ErrorListener() {
					// Errors are dropped without logging or retry, leaving the cached files as
					// they were.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		VolleyWrapper.getInstance(context).addToRequestQueue(autoSuggestRequest);
	}

	
	/** Download contents from URLs
	 * @param response
	 */
	private void downloadHintFiles(SearchAutoSuggest response) {
		// TextUtils.isEmpty is true for null or "", so a missing URL skips that category and keeps
		// its previously stored file name.
		if(!TextUtils.isEmpty(response.getData().getSongsUrl())){
			new DownloadFileFromURL(SONG_FILE_DOWNLOAD_ID).execute( response.getData().getSongsUrl());
		}
		
		if(!TextUtils.isEmpty(response.getData().getInstrumentsUrl())){
			new DownloadFileFromURL(INSTRUMENT_FILE_DOWNLOAD_ID).execute( response.getData().getInstrumentsUrl());
		}
		
		if(!TextUtils.isEmpty(response.getData().getArtistsUrl())){
			new DownloadFileFromURL(ARTIST_FILE_DOWNLOAD_ID).execute( response.getData().getArtistsUrl());
		}
		
		if(!TextUtils.isEmpty(response.getData().getVideosURL())){
			new DownloadFileFromURL(VIDEO_FILE_DOWNLOAD_ID).execute(response.getData().getVideosURL());
		}
	}

	/**
	 * Get hint text to display from downloaded text files
	 * @param context
	 * @return
	 */
	public ArrayList<String> getSuggestion(Context context) {
		// Stays empty if a JSON step throws, so callers get an empty list rather than null.
		ArrayList<String> searchResultArrayList = new ArrayList<>();
		JSONArray artistJsonArray = null;
		JSONArray songJsonArray = null;
		JSONArray instrumentJsonArray = null;
		JSONArray videoJsonArray = null;
		// Loads the four categories in the fixed order 1 to 4; a category whose preference is
		// unset gets a null array, which concatArray skips.
		for (int i = 1; i <= 4; i++) {
			switch (i) {
			case 1:
				artistJsonArray = getJsonArrayFromTextFile(context, ClassicPrefUtils.getInstance().getPrefString("artist_file_path", null)); // Artist txt file
				break;
			case 2:
				songJsonArray = getJsonArrayFromTextFile(context, ClassicPrefUtils.getInstance().getPrefString("song_file_path", null));// Song txt file
				break;
			case 3:
				instrumentJsonArray = getJsonArrayFromTextFile(context, ClassicPrefUtils.getInstance().getPrefString("instrument_file_path", null));// Instrument file
				break;
			case 4:
				videoJsonArray = getJsonArrayFromTextFile(context, ClassicPrefUtils.getInstance().getPrefString("video_file_path", null));// Video file
				break;
			}
		}
		JSONArray searchResultArray = null;
		try {
			searchResultArray = concatArray(artistJsonArray, songJsonArray,
					instrumentJsonArray,videoJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			searchResultArrayList = getSearchHintResultArray(searchResultArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return searchResultArrayList;

	}

	/**
	 * Get results list
	 * @param hintResultArray
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<String> getSearchHintResultArray(JSONArray hintResultArray) throws JSONException {
		ArrayList<String> searchResultArrayList = new ArrayList<>();
		// A null input yields an empty list; each element is turned into text with toString, so a
		// nested object becomes its JSON text.
		if (hintResultArray != null) {
			int length = hintResultArray.length();
			for (int i = 0; i < length; i++) {
				searchResultArrayList.add(hintResultArray.get(i)
						.toString());
			}
		}
		return searchResultArrayList;

	}

	/**
	 * To join artist, song, instrument and video
	 * @param arrays
	 * @return
	 * @throws JSONException
	 */
	private JSONArray concatArray(JSONArray... arrays) throws JSONException {
		// Copies elements in argument order and skips null arrays; e.g. artist [a,b], song null,
		// instrument [c], video [d] gives [a,b,c,d].
		JSONArray result = new JSONArray();
		for (JSONArray array : arrays) {
			if(array != null){
				for (int i = 0; i < array.length(); i++) {
					result.put(array.get(i));
				}
			}
			
		}
		return result;
	}

	/**
	 * To get data from downloaded text files
	 * @param context
	 * @param fileName
	 * @return
	 */
	private JSONArray getJsonArrayFromTextFile(Context context, String fileName) {
		JSONArray jsonArray = null;
		// A null name means that category has no stored download yet.
		if (fileName != null) {
			String textFileData = readFromFile(context, fileName);
			// Returns early on empty text because an empty string cannot be parsed as a JSON
			// array.
			if(TextUtils.isEmpty(textFileData)){
				return null;
			}
			try {
				// Malformed JSON is logged and leaves null, so only that category drops out of the
				// merge.
				jsonArray = new JSONArray(textFileData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/** Read content from downloaded files
	 * @param context
	 * @param fileName
	 * @return
	 */
	private String readFromFile(Context context, String fileName) {

		String ret = "";
		try {
			// openFileInput opens the name in the app's private files directory, which is where
			// getFileStreamPath in the download task writes.
			InputStream inputStream = context.openFileInput(fileName);

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				// readLine drops line terminators and the lines are joined with no separator, so
				// an array written over several lines still parses.
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
			Log.d(TAG, "file read success : data from "
					+ context.getClass().getSimpleName());
		} catch (FileNotFoundException e) {
			Log.e("Exception", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("Exception", "Can not read file: " + e.toString());
		}
		// Returns "" when the file is missing or unreadable, which getJsonArrayFromTextFile turns
		// into null.
		return ret;
	}

	/**
	 * Background Async Task to download file
	 * */
	static class DownloadFileFromURL extends AsyncTask<String, String, String> {
		/**
		 * Carries the category id from downloadHintFiles through to onPostExecute.
		 */
		int downloadId;

		public DownloadFileFromURL(int id){
			downloadId = id;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d(TAG, "Auto Suggestion file download started");
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			String fileName=null;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				// The stored name is the last URL path segment; e.g. ".../hints/songs.txt" becomes
				// "songs.txt".
				fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1);
				File file = ClassicApplication.getContext().getFileStreamPath(fileName);
				// Any earlier copy with the same name is removed before the new content is
				// written.
				if(file.exists()){
					file.delete();
				}

				
				// Output stream to write file
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is a whole percentage of the reported length; e.g. 512 of 2048
					// bytes publishes "25".
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}

			// fileName is set before writing begins, so a failure after that point still returns
			// and stores the name; it is null only if the failure happens earlier.
			return fileName;

		}

		/**
		 * After completing background task store the downloaded file name
		 * **/
		@Override
		protected void onPostExecute(String fileName) {


			// Runs on the main thread after the download; the shared "file_downloaded_time" is
			// overwritten by every category, so it holds the time of whichever download finished
			// last.
			switch(downloadId){
			case ARTIST_FILE_DOWNLOAD_ID: Log.e(TAG,"Auto Suggestion Artist file download ended : "+fileName);
			ClassicPrefUtils.getInstance().editPrefString("artist_file_path", fileName);
			ClassicPrefUtils.getInstance().editPrefLong("file_downloaded_time", System.currentTimeMillis());
			break;
			case SONG_FILE_DOWNLOAD_ID: Log.e(TAG,"Auto Suggestion Song file download ended : "+fileName);
			ClassicPrefUtils.getInstance().editPrefString("song_file_path", fileName);
			ClassicPrefUtils.getInstance().editPrefLong("file_downloaded_time", System.currentTimeMillis());
			break;
			case INSTRUMENT_FILE_DOWNLOAD_ID: Log.e(TAG,"Auto Suggestion Instrument file download ended :"+fileName);
			ClassicPrefUtils.getInstance().editPrefString("instrument_file_path", fileName);
			ClassicPrefUtils.getInstance().editPrefLong("file_downloaded_time", System.currentTimeMillis());
			break;
			case VIDEO_FILE_DOWNLOAD_ID: Log.e(TAG,"Auto Suggestion Song file download ended : "+fileName);
			ClassicPrefUtils.getInstance().editPrefString("video_file_path", fileName);
			ClassicPrefUtils.getInstance().editPrefLong("file_downloaded_time", System.currentTimeMillis());
			break;
			}
		}
	}

}
