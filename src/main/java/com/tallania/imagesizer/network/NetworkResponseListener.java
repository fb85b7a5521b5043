/*
 * Base Volley listener for string requests: subclasses handle successful responses, and failures
 * are handled here. onErrorResponse first copies the HTTP status and the errCode and errMsg fields
 * of a JSON error body into instance fields. handleError then chooses the message text and shows
 * it as a toast through the application instance.
 */
package com.tallania.imagesizer.network;

import android.app.Application;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.tallania.imagesizer.ImageSizerApp;
import com.tallania.imagesizer.R;
import com.tallania.imagesizer.tools.Utils;

import org.json.JSONObject;

public  abstract  class NetworkResponseListener implements Response.Listener<String>,Response.ErrorListener{

    private int statusCode = 200;
    private  int errorCode = -1;
    private String errorMessage = "";

    public int getStatusCode() {
        return statusCode;
    }


    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public  abstract void onResponse(String response);

	@Override
	public void onErrorResponse(VolleyError error) {
		parseNetworkError(error);
        handleError();
		
	}
	
	protected void parseNetworkError(VolleyError error) {
		try {
            // With no network response, as on a timeout, the exception is caught and the fields
            // keep their earlier values (initially 200, -1 and empty), which sends handleError to
            // the generic network error.
            statusCode = error.networkResponse.statusCode;
            String json = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
            JSONObject object = new JSONObject(json);
            errorCode = object.optInt("errCode");
            errorMessage = object.optString("errMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

    public void handleError(){
        Application app = ImageSizerApp.getInstance();

        // Only a missing server message is replaced. Status 400 goes through getErrorMsg, which
        // returns R.string.network_error for every code, and any other status uses that string
        // directly. The chosen text stays in the field, so a later unparsable failure on the same
        // instance shows it again.
        if (errorMessage==null || "".equals(errorMessage)){
            switch (statusCode){
                case 400:
                    errorMessage = app.getString(getErrorMsg(errorCode));
                    break;
                default:
                    errorMessage = app.getString(R.string.network_error);
            }

        }
        Utils.showToast(app, errorMessage);

    }

    private int getErrorMsg(int errorCode) {
        switch (errorCode){
            default:
                return R.string.network_error;
        }
    }

}
