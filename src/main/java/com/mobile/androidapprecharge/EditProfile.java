/*
 * Loads the signed-in user's profile from the server, lets the user edit it, and stores a
 * PIN-security on/off choice. On creation, getsearch sends a getprofile request built from the
 * Username and Password in MyPrefs. parseResult reads the XML reply into static fields, and the
 * form is filled from them when the status is "Success". The save menu item builds a setprofile
 * request on a new thread. Its reply is passed through responseMobile to handler, which parses it
 * and, on success, saves the new username to MyPrefs. The radio group writes "on" or "off" under
 * the pinsecurity key.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditProfile extends AppCompatActivity {
	private ProgressBar mProgressBar;
	/**
	 * These statics hold the last parsed profile and status; parseResult writes them and the
	 * getsearch callback reads them. Being static, they keep their values across instances of the
	 * activity.
	 */
	static String Username =  "";	
	static String CustName =  "";	
	static String Id =  "";	
	static String Email =  "";
	static String Mobile =  "";
	static String strstatus =  "";
	private static final String TAG = Rechargehistory.class.getSimpleName();
	EditText etUsername,etName,etNumber,etEmail;
	RadioButton rbOn,rbOff;
	RadioGroup rgType;
	SharedPreferences SharedPrefs;
	CustomProgress customProgress;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		overridePendingTransition(R.anim.right_move,R.anim.move_left);
		setTitle("Edit Profile");
		etUsername = (EditText) findViewById(R.id.etUsername);
		etName = (EditText) findViewById(R.id.etName);
		etNumber = (EditText) findViewById(R.id.etNumber);
		etEmail = (EditText) findViewById(R.id.etEmail);
		rbOn = (RadioButton) findViewById(R.id.rbOn);
		rbOff = (RadioButton) findViewById(R.id.rbOff);
		rgType = (RadioGroup) findViewById(R.id.rgType);
		SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getsearch();
        
        // When the key is absent the default is "on", so a first run shows PIN security as ON.
        String value = SharedPrefs.getString("pinsecurity", "on");
		if(value.equals("on")){
			rbOn.setChecked(true);
			
		}
		else{
			rbOff.setChecked(true);
			
		}
		// The listener is registered after the initial setChecked, so restoring the saved state
		// does not write preferences again or show a toast.
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb=(RadioButton)findViewById(checkedId);
				// The branch is chosen by the button's label text, not its id; a label other than
				// "ON" or "OFF" changes nothing.
				if(rb.getText().equals("OFF")){
					SharedPreferences.Editor editor = SharedPrefs.edit();	
					editor.putString("pinsecurity", "off");				 
					// commit writes synchronously, so the value is stored before the toast
					// appears.
					editor.commit();
					Toast.makeText(getApplicationContext(), "PIN Security is now OFF", Toast.LENGTH_SHORT).show();
				}
				else if(rb.getText().equals("ON")){
					SharedPreferences.Editor editor = SharedPrefs.edit();	
					editor.putString("pinsecurity", "on");				 
					editor.commit();
					Toast.makeText(getApplicationContext(), "PIN Security is now ON", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getsearch() {
		String FEED_URL = clsVariables.Url+"getprofile.aspx?UserName=" + Uri.encode(SharedPrefs.getString("Username", null)) + "&Password=" + Uri.encode(SharedPrefs.getString("Password", null)) ;
		System.out.println("OUTPUT:............" + clsVariables.Url + "getprofile.aspx");
		// The bar is shown only after the request is started and hidden in both callbacks, so it
		// stays visible until a reply or error arrives.
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		 new WebService(EditProfile.this,FEED_URL,new OnTaskDoneListener()
			{
				@Override
	            public void onError() {
	            	mProgressBar.setVisibility(View.GONE);
	            	Toast.makeText(EditProfile.this, R.string.error_network, Toast.LENGTH_SHORT).show();
	            }
				@Override
				public void onTaskDone(String response) {
					// If the reply has no data element or fails to parse, strstatus keeps its
					// previous value (initially ""), so the else branch shows the raw response.
					parseResult(response);
					// fill the form if the request succeeded
					if(strstatus.equals("Success")){
						etEmail.setText(Email);
						etUsername.setText(Username);
						etNumber.setText(Mobile);
						etName.setText(CustName);
						
					}
					else{
						// For a non-Success status, parseResult has already opened a dialog with
						// the server message; this toast adds the raw reply.
						Toast.makeText(EditProfile.this, response, Toast.LENGTH_SHORT).show(); 
					}
					mProgressBar.setVisibility(View.GONE);
					
				}
			}).execute();
		 
		 mProgressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Reads the stream to its end and joins the lines without separators, so "a\nb" becomes "ab".
	 * The stream is closed only after a successful read.
	 */
	String streamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		String str = "";
		String line;
		while ((line = reader.readLine()) != null) {
			str = str + line;
		}
		if (is != null) {
			is.close();
		}
		return str;
	}
	/**
	 * Parses the reply as XML and uses only the first data element. "Success" copies five fields
	 * into the statics; any other status shows the message in a dialog. Any exception is printed
	 * and swallowed, leaving the statics unchanged.
	 */
	private void parseResult(String response) {
		try {
			
			System.out.println("OUTPUT:.........." +response);
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
	            // getBytes uses the platform default charset, which is UTF-8 on Android.
	            Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
	            doc.getDocumentElement().normalize();
	            NodeList records = doc.getElementsByTagName("data");
	            if(records.getLength()>0){
	            	Node recordNode = records.item(0);
	            	Element recordElement = (Element)recordNode;	            	
	            	strstatus = getValue("status",recordElement);
					String strmessage = getValue("message",recordElement);
					if(strstatus.equals("Success")){	
						Username = getValue("Username",recordElement);
						CustName = getValue("CustName",recordElement);
						Id = getValue("Id",recordElement);
						Email = getValue("Email",recordElement);
						Mobile = getValue("Mobile",recordElement);
	            	}
	            	else{
	            		showCustomDialog(strmessage);
	            	}
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns the text of the first child of the first descendant named tag. For example,
	 * <status>Success</status> gives "Success" and <status/> gives "". If the tag is absent,
	 * item(0) is null and the call throws, so callers must catch.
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
	 * The content view is passed only for layout parameters; attachToRoot is false, and the dialog
	 * owns the inflated view. The OK button hides the dialog.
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
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home closes the activity. mybutton sends the edited profile, and any other item goes to
		// the superclass.
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		case R.id.mybutton:
			customProgress = CustomProgress.getInstance();
			customProgress.showProgress(EditProfile.this,getString(R.string.title_pleasewait), false);
			 new Thread(new Runnable() {
				 public void run()
				 {
					 try {
						 // The circle code is fixed at "12" for every request.
						 String circleCode = "12";
						 // URLEncoder with UTF-8 turns spaces into '+'. Any exception while
						 // building the URL is only printed.
						 mobile_recharge2(clsVariables.Url+"setprofile.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+"&circlecode="+circleCode+"&Username1="+URLEncoder.encode(etUsername.getText().toString(),"UTF-8")+"&CustName="+URLEncoder.encode(etName.getText().toString(),"UTF-8")+"&Email="+URLEncoder.encode(etEmail.getText().toString(),"UTF-8"));					
				            }
				            catch(Exception e) {
				             e.printStackTrace();				            
				            }
				 }
				}).start();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editprofilemenu, menu);
		// Returning true shows the inflated editprofilemenu items.
		return true;
	}
	
	/**
	 * A reply is stored in responseMobile and signalled to handler as message 0. A network error
	 * hides the progress and shows a dialog directly. If starting the request throws, its message
	 * becomes responseMobile, so handler tries to parse it and shows the parse error in a dialog.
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
	/**
	 * Written before sendEmptyMessage and read in handleMessage, so the handler always sees the
	 * reply that triggered it.
	 */
	String responseMobile="";
	// Handles the response of the profile update request
	Handler handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
    	// Only message 0 is sent by this class. The progress is hidden before parsing so it closes
    	// even if parsing fails.
    	if(msg.what==0)
    	{
    		customProgress.hideProgress();
    		try{
    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
				doc.getDocumentElement().normalize();
				NodeList records = doc.getElementsByTagName("data");
				if(records.getLength()>0){
					Node recordNode = records.item(0);
					Element recordElement = (Element)recordNode;
					// This local strstatus shadows the static field, so the update reply does not
					// change what getsearch reads.
					String strstatus = getValue("status",recordElement);
					String strmessage = getValue("message",recordElement);
					if(strstatus.equals("Success")){						
					
						SharedPreferences.Editor editor = SharedPrefs.edit();	
						// Only the username is stored. Later getprofile and setprofile requests
						// read "Username" from MyPrefs, so they use the new value.
						editor.putString("Username",etUsername.getText().toString());				 
						editor.commit();						
						showCustomDialog(strmessage);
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
    		
    	}
      }
    };
	
	
}
