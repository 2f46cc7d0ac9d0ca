/*
 * Sends account and phone requests to a remote CGI endpoint and turns its tag-based replies into
 * strings or result objects. Each request method builds a RestClient with credentials, a Function
 * name and a fixed company value, then executes it and reads the reply with Jsoup by tag name. A
 * failed request is only printed, and parsing runs on whatever getResponse returns; a null reply
 * skips parsing. triggerNotification shows an HTML message in a dialog whose links can be tapped.
 */
package com.drasavio.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SendData {
	/**
	 * Static and shared by every sendPhone call; it starts empty and only changes when a non-empty
	 * message is parsed.
	 */
	private static String mMessage = "";
	private static Context mContext = null;

	/**
	 * Posts the stored username and password with phone, prefix, port and output type under the
	 * "goip" function. It returns the msg tag text, or errormsg when msg is absent. When errorcode
	 * is 0 it instead returns Newphone and Carrier joined by a comma, so Newphone 5551234 and
	 * Carrier X give "5551234,X".
	 */
	public static String sendPhone(Context context, String phone,
			String prefix, String port, String out_put_type) {

		// Keeps the application context rather than the caller's context.
		mContext = context.getApplicationContext();
		RestClient client = new RestClient("https://www.service.example/cgi-bin/app");
		Log.d("username and pwd", String.valueOf(AppSettings.getUsername(context)));
		client.AddParam("admin", AppSettings.getUsername(context));
		client.AddParam("AdminPwd", AppSettings.getPassword(context));
		client.AddParam("Function", "goip");
		client.AddParam("phone", phone);
		client.AddParam("prefix", prefix);
		client.AddParam("port", port);
		client.AddParam("output_type", out_put_type);
		client.AddParam("company", "parla");

		try {
			client.Execute(RestClient.RequestMethod.POST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String response = client.getResponse();

		if (response != null) {
			try {

				Document doc = Jsoup.parse(response);

				Element ele_msg = null;
				Elements eles = doc.getElementsByTag("msg");
				ele_msg = eles.first();
				if(ele_msg==null){
					ele_msg = doc.getElementsByTag("errormsg").first();
				}
				
				Element eleCode = doc.getElementsByTag("errorcode").first();
				
				// On success the reply carries the new number and its carrier
				if(eleCode.html().equals("0"))
				{
					Element eleCode_NewPhone = doc.getElementsByTag("Newphone").first();
					ele_msg = eleCode_NewPhone;
					// Sets a static flag on MyAsyncTask before the carrier text is appended.
					MyAsyncTask.isGotNewNumber=true;
					Element ele_CarrierMsg = doc.getElementsByTag("Carrier").first();
					// append adds to the element's own content, so the html() read below returns
					// the number and carrier together.
					ele_msg.append(","+ele_CarrierMsg.html());
					Log.d("Carrier", ele_CarrierMsg.html());
				}

				// A missing or empty message leaves mMessage as it was before this call.
				if (ele_msg != null && ele_msg.html() != null
						&& !ele_msg.html().equals("")) {

					mMessage = ele_msg.html();

				}

			} catch (NullPointerException ne) {
				ne.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return mMessage;
	}
	
	/**
	 * Returns an ApiResponse whose code and message are both null when there is no reply or
	 * errorcode is missing.
	 */
	public static ApiResponse checkLogin(String userName, String password) {

		RestClient client = new RestClient("https://www.service.example/cgi-bin/app");
		String errormMsg = null;
		String errorCode = null;
		client.AddParam("admin", userName);
		client.AddParam("AdminPwd", password);
		client.AddParam("Function", "login");
		client.AddParam("company", "parla");

		try {
			client.Execute(RestClient.RequestMethod.POST);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String response = client.getResponse();

		if (response != null) {
			try {

				Document doc = Jsoup.parse(response);

				Element eleMsg = null;
				Elements eles = doc.getElementsByTag("errormsg");
				eleMsg = eles.first();
				if(eleMsg!=null)
				{
					errormMsg = eleMsg.html();
				}
				
				Element eleCode = doc.getElementsByTag("errorcode").first();
				
				errorCode = eleCode.html();
				
				// A successful login with no errormsg tag gets a default confirmation text.
				if(errorCode.equals("0") && errormMsg == null)
				{
					errormMsg = "Configuration saved.";
				}

			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}

		}

		ApiResponse apiResponse = new ApiResponse(errorCode, errormMsg);
		return apiResponse;
	}
	
	/**
	 * Uses GET with the "getuserextensions" function. The error code is stored before any service
	 * entry is read.
	 */
	public static ParlaAccount getParlaWizardSettings(String userName, String password) {
		Log.d("etParlaWizardSettings Function", "Started");
		RestClient client = new RestClient("https://www.service.example/cgi-bin/app");
		client.AddParam("admin", userName);
		client.AddParam("AdminPwd", password);
		client.AddParam("Function", "getuserextensions");
		client.AddParam("company", "parla");
		ParlaAccount parlaAccount = new ParlaAccount();

		try {
			client.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String response = client.getResponse();
		Log.d("WIZARD SERVICE RESPONSE", response != null ? "received" : "null");
		if (response != null) {
			try {

				Document doc = Jsoup.parse(response);
				Element eleMsg;
				ArrayList<String> extenssionNumberList = new ArrayList<String>();
				ArrayList<String> extenssionNameList = new ArrayList<String>();
				ArrayList<String> extenssionPasswordList = new ArrayList<String>();
				ArrayList<String> extenssionServiceList = new ArrayList<String>();
			
				Elements eles = doc.getElementsByTag("errorcode");
				Element eleCode = eles.first();
				parlaAccount.responseErrorCode = eleCode.html();
				
				eles = doc.getElementsByTag("service");
				Log.d("SERVICE Size", eles.size()+"");
				
				// Each service tag is split on the pipe character, and only entries whose third
				// field is SIP are kept. Each kept entry adds exactly one item to every list, so
				// the lists stay parallel by index.
				for (int i = 0; i < eles.size(); i++) {
					eleMsg = eles.get(i);
					
					if(eleMsg != null){
						String serviceStr = eleMsg.html();
						Log.d("Service", "entry " + i);
					// Entry format: number|password|service[|name]
					String[] serviceArray = serviceStr.trim().split("\\|");
					Log.d("Service | index", serviceStr.indexOf("\\|")+"");
					
						try {
							// An entry with fewer than three fields throws here and is skipped by
							// the catch below.
							if(serviceArray[2].equalsIgnoreCase("SIP")){
									extenssionNumberList.add(serviceArray[0]);
									extenssionPasswordList.add(serviceArray[1]);
									extenssionServiceList.add(serviceArray[2]);
									try {
										// A fourth field that is missing or empty is replaced by a
										// default account name.
										if(serviceArray[3] != null && !serviceArray[3].equals(""))
											extenssionNameList.add(serviceArray[3]);
										else
											extenssionNameList.add("Parla Account");
									} catch (ArrayIndexOutOfBoundsException e) {
										extenssionNameList.add("Parla Account");
									}
									
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
				// These fields are assigned only when parsing reaches this point; otherwise the
				// account keeps its constructor values.
				parlaAccount.extenssionNumbers = extenssionNumberList;
				parlaAccount.extenssionName = extenssionNameList;
				parlaAccount.password = extenssionPasswordList;
				parlaAccount.serviceType = extenssionServiceList;

			} catch (NullPointerException ne) {
				ne.printStackTrace();
			} 

		}

		return parlaAccount;
	}
	
	/**
	 * Parses the message as HTML and shows it in a dialog with a single OK button.
	 */
	public static void triggerNotification(Context context, String message) {
	    Log.d("ParlaGPS", "triggerNotification-" + message);
	    
	      final AlertDialog dialog = new AlertDialog.Builder(context)
	            .setPositiveButton(android.R.string.ok, null)
	            .setMessage(Html.fromHtml(message))
	            .create();
	    dialog.show();
	     
	    ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
}
