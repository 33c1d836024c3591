/*
 * Sends a password-reset request for the entered username. Clicking the button checks that the
 * field is not empty, shows CustomProgress, and on a new thread requests fpwd.aspx with the
 * entered value and android=1. The reply goes through responseMobile to handler as message 0,
 * which parses the XML data element. On "Success" it shows a toast and clears the field; any other
 * status or a parse error opens a dialog. Both view flippers advance once at startup with their
 * own animations.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Forgot extends AppCompatActivity {
	SharedPreferences SharedPrefs;
	LinearLayout llOne,llTwo,llTwo1;
	ViewFlipper viewFlipper,viewFlipper1;
	EditText etMobile;	
	Button bttnLogin;	
	CustomProgress customProgress;
	private ProgressDialog progress;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
		overridePendingTransition(R.anim.right_move,R.anim.move_left);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Forgot Password");
		etMobile=(EditText) findViewById(R.id.etMobile);		
		viewFlipper1 = (ViewFlipper) this.findViewById(R.id.view_flipper1);
		llTwo1 = (LinearLayout)findViewById(R.id.ll_view21);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.view_flipper);		
		llTwo = (LinearLayout)findViewById(R.id.ll_view2);		
		bttnLogin=(Button) findViewById(R.id.bttnLogin);
		bttnLogin.setOnClickListener
				(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						// Only an exactly empty string is rejected; a value of spaces is sent.
						if(etMobile.getText().toString().equals("")){
							etMobile.setError("Please enter username");
						}
						
						else{
							customProgress = CustomProgress.getInstance();
							customProgress.showProgress(Forgot.this,getString(R.string.app_name), false);
							 new Thread(new Runnable() {
								 public void run()
								 {
									 // Uri.encode escapes the entered text so it fits in the query
									 // string; the field is read on the worker thread.
									 mobile_recharge2(clsVariables.Url+"fpwd.aspx?Mobile=" + Uri.encode(etMobile.getText().toString()) + "&android=1");
						            }
						}).start();
			
						}						
					}
				});
		viewFlipper.setInAnimation(this, R.anim.move);
		viewFlipper.setOutAnimation(this, R.anim.move1);
		// A single showNext moves each flipper from its first child to its second, playing the
		// animations set just before.
		viewFlipper.showNext();
		viewFlipper1.setInAnimation(this, R.anim.in_from_right);
		viewFlipper1.setOutAnimation(this, R.anim.out_to_left);
		viewFlipper1.showNext();
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning true without inflating anything leaves the options menu empty. The Up arrow is
		// still handled in onOptionsItemSelected.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * This follows the same path as the profile update. A reply or an exception message goes into
	 * responseMobile and then to message 0, while a network error shows its dialog directly.
	 */
	private void mobile_recharge2(String myurl) {
		try
		{
			new WebService(this,myurl,new OnTaskDoneListener()
			{
				@Override
				public void onError() {
					customProgress.hideProgress();
					showCustomDialog(getString(R.string.error_network));
				}
				@Override
				public void onTaskDone(String response1) {
					responseMobile = response1;
					handler.sendEmptyMessage(0);					
				}
			}).execute();
		}
		catch(Exception e)
		{
			responseMobile = e.getMessage();
			handler.sendEmptyMessage(0);
		}
	}
	String responseMobile="";
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only message 0 is sent by this class. Cases 1 to 3 dismiss progressDialog, and case
			// 2 also shows responseMobile as HTML in a WebView dialog.
			switch (msg.what)
			{
			case 3:
				progressDialog.dismiss();
				break;
			case 2:
				progressDialog.dismiss();
				WebView wvData = new WebView(Forgot.this);
				wvData.loadData(responseMobile, "text/html", "utf-8");
				AlertDialog alertDialog = new AlertDialog.Builder(Forgot.this).create();
				alertDialog.setTitle(R.string.app_name);
				alertDialog.setView(wvData);
				alertDialog.setIcon(R.drawable.ic_menu_gallery);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				alertDialog.show();
				break;
			case 1:
				progressDialog.dismiss();
				break;
			case 0:
				customProgress.hideProgress();
				try{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
					doc.getDocumentElement().normalize();
					NodeList records = doc.getElementsByTagName("data");
					// With no data element, nothing is shown beyond hiding the progress.
					if(records.getLength()>0){
						Node recordNode = records.item(0);
						Element recordElement = (Element)recordNode;
						String strstatus = getValue("status",recordElement);
						String strmessage = getValue("message",recordElement);
						if(strstatus.equals("Success")){						
							Toast.makeText(Forgot.this, strmessage, Toast.LENGTH_LONG).show();
							// The field is cleared on success, so a second request needs the
							// username typed again.
							etMobile.setText("");
						}
						else{
							showCustomDialog(strmessage);
						}
					}
				}
				catch(Exception ex)
				{
					showCustomDialog(ex.getMessage());
				}
				break;
			}
		}
	};
	/**
	 * Decodes the stream as UTF-8 in 4096-char chunks and returns the full text; the stream is
	 * left open.
	 */
	public static String getStringFromInputStream(InputStream stream)
			throws IOException {
		int n = 0;
		char[] buffer = new char[1024 * 4];
		InputStreamReader reader = new InputStreamReader(stream, "UTF8");
		StringWriter writer = new StringWriter();
		while (-1 != (n = reader.read(buffer)))
			writer.write(buffer, 0, n);
		return writer.toString();
	}
	/**
	 * Returns the first child's text of the first element named tag, or "" when that element is
	 * empty. It throws when the tag is missing, and the handler's catch turns that into a dialog.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		String value = "";
		if (node != null) {
			value = nodes.item(0).getNodeValue();
		}
	    return value;
	}
	/**
	 * Shows the message in the my_dialog layout; OK hides the dialog.
	 */
	private void showCustomDialog(String messagetxt) {
		  ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		  View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);		   
		  TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
		  tvDialogText.setText(messagetxt);
		  Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);		 
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setView(dialogView);
		  final AlertDialog alertDialog = builder.create(); 
		  alertDialog.show();		  
		  buttonOk.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	alertDialog.hide();
		    }
		  });
		}
}
