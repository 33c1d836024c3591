/*
 * Shows a user's saved bank accounts as rows and lets each row be edited or deleted through server
 * requests. getView fills each row from a GridItem5 and wires two buttons. Edit opens a dialog,
 * fetches the bank list to fill its spinner, then posts the changed values. Delete asks for
 * confirmation, then posts the row's id. Each request runs on a new thread through WebService,
 * stores the reply in responseMobile and sends handler a code (0 delete, 1 update, 2 bank list),
 * and handler parses the XML and shows the result.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GridViewAdapterBankDetailList extends ArrayAdapter<GridItem5> {

    /**
     * Index 0 is a placeholder. The account-type listener skips it by comparing against this same
     * literal text, so the two strings must stay identical.
     */
    static final String[] accountTypes = {" - Select AccountType - ","Current", "Saving"};

    private Context mContext;
    Activity activity;
    private int layoutResourceId;
    private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
    /**
     * Static, so every adapter instance shares them. Each is set to the row position just before
     * its request goes out: delete, update or bank list.
     */
    static int deletePosition=-1,updatePosition=-1,editPosition=-1;

    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    Spinner spAccountType,spBanks;
    /**
     * griditem and bankNames are filled in parallel in handler case 2, so spinner position i in
     * bankNames matches griditem index i. That is how the bank listener turns a spinner position
     * into a bank id.
     */
    ArrayList<GridItem> griditem;
    ArrayAdapter<String> bankAdapter;
    /**
     * BankId holds the opcode of the bank picked in spBanks. It is "0" when the placeholder is
     * picked, and it is sent as Bankid in the update request.
     */
    ArrayAdapter<String> adapter; String BankId;
    ArrayList<String> bankNames;
    AlertDialog dialog;
    /**
     * Views of the most recently opened edit dialog. Each edit click reassigns them, and the
     * update click and handler cases 1 and 2 read them later, so those always act on the last
     * dialog opened.
     */
    EditText etAccountname,etAccountNo,etIFSC,etBranch;
    TextView tvDetails;
    LinearLayout linearLayout;
    ImageView imgErrow,imgpack;
    /**
     * Captured from a row's displayed text when edit is clicked, then used to preselect the
     * matching spinner entries.
     */
    static String oldBankName="",oldAccounttype="",shopid="";

    /**
     * mContext is cast to Activity for inflating and to BankDetalisList in showCustomDialog2, so
     * it must be that activity. activity supplies the content view used as the layout parent for
     * the message dialogs.
     */
    public GridViewAdapterBankDetailList(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData,Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity=activity;
    }

    /**
     * Only mGridData is replaced; the list handed to super is not swapped. getCount and getView
     * both read mGridData, so after this call the rows follow the new list.
     */
    public void setGridData(ArrayList<GridItem5> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // Only new rows are inflated and searched for child views. Recycled rows reuse the
        // ViewHolder stored in their tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvAccountType = (TextView) row.findViewById(R.id.tvAccountType);
            holder.tvAccountName = (TextView) row.findViewById(R.id.tvAccountName);
            holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
            holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
            holder.tvBranch = (TextView) row.findViewById(R.id.tvBranch);
            holder.bttnEdit = (ImageView) row.findViewById(R.id.bttnEdit);
            holder.bttnDelete = (ImageView) row.findViewById(R.id.bttnDelete);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        final GridItem5 item = mGridData.get(position);
        // Every field passes through Html.fromHtml, so markup in server values is rendered. Text
        // read back from these views later is the rendered plain text, not the original string.
        holder.tvBank.setText(Html.fromHtml(item.getName()));
        holder.tvAccountType.setText(Html.fromHtml(item.getDmr()));
        holder.tvAccountName.setText(Html.fromHtml(item.getUsername()));
        holder.tvAccountNo.setText(Html.fromHtml(item.getNumber()));
        holder.tvIFSC.setText(Html.fromHtml(item.getCreditid()));
        holder.tvBranch.setText(Html.fromHtml(item.getBalance()));

        holder.bttnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken from the displayed text. The account type is preselected at once; the bank
                // is preselected only after the bank list arrives in handler case 2.
                oldBankName=holder.tvBank.getText().toString();
                oldAccounttype=holder.tvAccountType.getText().toString();

                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

                View dialogView = inflater.inflate(R.layout.bank_details_edit, null);

                tvDetails= (TextView) dialogView.findViewById(R.id.tvDetails);
                etAccountname= (EditText) dialogView.findViewById(R.id.etAccountname);
                etAccountNo= (EditText) dialogView.findViewById(R.id.etAccountNo);
                etIFSC= (EditText) dialogView.findViewById(R.id.etIFSC);
                linearLayout= (LinearLayout) dialogView.findViewById(R.id.lin);
                imgErrow= (ImageView) dialogView.findViewById(R.id.imgErrow);
                imgpack= (ImageView) dialogView.findViewById(R.id.imgpack);

                etBranch= (EditText) dialogView.findViewById(R.id.etBranch);

                spAccountType= (Spinner) dialogView.findViewById(R.id.spAccountType);
                spBanks= (Spinner) dialogView.findViewById(R.id.spBanks);

                builder.setCancelable(false);

                // A new adapter is built on each click because the dialog and its spinners are
                // inflated fresh each time.
                adapter = new ArrayAdapter<String >(mContext,android.R.layout.simple_spinner_item, accountTypes);

                imgErrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spBanks.performClick();
                    }
                });

                adapter.setDropDownViewResource(R.layout.simple_dialog);
                spAccountType.setAdapter(adapter);

                imgpack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spAccountType.performClick();
                    }
                });

                spAccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, final int position, long id) {
                        // Picking the placeholder leaves accountType unchanged. It stays "" at
                        // first, or keeps the previous choice, and that value is what the update
                        // sends as AccountType.
                        if(!parent.getItemAtPosition(position).toString().equals(" - Select AccountType - ")) {
                            System.out.println("Usertype: "+parent.getItemAtPosition(position).toString());
                            accountType=parent.getItemAtPosition(position).toString();
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                spBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, final int position, long id) {
                        // The spinner position indexes griditem directly because it parallels
                        // bankNames. Picking the placeholder at position 0 gives BankId "0" and
                        // BankName " - Select Bank - ".
                        BankId=griditem.get(position).getOpcode();
                        BankName=griditem.get(position).getTitle();
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // For example, a row showing "Saving" gives index 2. The selection fires the
                // listener above, which sets accountType to "Saving". Unmatched text gives 0, the
                // placeholder.
                spAccountType.setSelection(getIndex(spAccountType, oldAccounttype));
                tvDetails.setText(holder.tvAccountName.getText().toString());
                etAccountname.setText(holder.tvAccountName.getText().toString());
                etAccountNo.setText(holder.tvAccountNo.getText().toString());
                etIFSC.setText(holder.tvIFSC.getText().toString());
                etBranch.setText(holder.tvBranch.getText().toString());

                SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);

                // The bank list is fetched each time the dialog opens. The progress shown above is
                // hidden by handler case 2 or by onError. The reply can arrive after the dialog is
                // already on screen; spBanks is filled then.
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            editPosition = position;
                            // Credentials come from MyPrefs and are URL-encoded. Any exception
                            // while building the URL or starting the request is caught here and
                            // only printed.
                            String myurl = clsVariables.Url + "banklist.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
                            mobile_recharge4(myurl);// start downloading
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();



                builder.setView(dialogView);
                Button bttnUpdate = (Button) dialogView.findViewById(R.id.bttnUpdate);
                Button bttnCancel = (Button) dialogView.findViewById(R.id.bttnCancel);

                // Kept in a field so both the cancel button and handler case 1 can dismiss this
                // dialog.
                dialog = builder.create();

                bttnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                        customProgress = CustomProgress.getInstance();
                        customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    updatePosition = position;
                                    // The text fields are encoded; accountType and BankId are
                                    // appended as they are. item.getId() comes from the row's
                                    // GridItem5 and names the record to update.
                                    String myurl = clsVariables.Url + "updatebankdetails.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&AccountName="+ URLEncoder.encode(etAccountname.getText().toString(), "UTF-8")+"&AccountType="+accountType+"&Bankid="+BankId+"&AccountNo="+URLEncoder.encode(etAccountNo.getText().toString(), "UTF-8")+"&IFSCode="+URLEncoder.encode(etIFSC.getText().toString(), "UTF-8")+"&id="+item.getId()+"&Branch="+URLEncoder.encode(etBranch.getText().toString(), "UTF-8");
                                    mobile_recharge3(myurl);// start downloading
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        holder.bttnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only "Yes" sends the request. "No" just cancels the confirmation dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle("Are you sure?")
                        .setMessage("Want to delete bank details: " + item.getUsername())
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                                customProgress = CustomProgress.getInstance();
                                customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);

                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            deletePosition = position;
                                            // The record is identified by the row item's id alone.
                                            String myurl = clsVariables.Url + "deletebankdetails.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&id="+item.getId();
                                            mobile_recharge2(myurl);// start downloading
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });

        return row;
    }

    /**
     * Both are set by the edit dialog's spinner listeners. accountType goes into the update URL;
     * BankName is only stored.
     */
    String accountType="";
    String BankName="";

    /**
     * Sends the update request; a reply is posted to handler with code 1. If creating or executing
     * the task throws, the exception message is stored as the reply and code 1 is still sent, so
     * handler tries to parse it and shows the parse error. onError hides the progress and shows
     * the network error text instead.
     */
    private void mobile_recharge3(String myurl) {
        try {
            WebService task = new WebService(mContext, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(mContext.getString(R.string.error_network));
                }
            });

            task.execute();

        } catch (Exception ex) {
            responseMobile = ex.getMessage(); // error
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same pattern as mobile_recharge3, but for the delete request, which handler reads as code 0.
     */
    private void mobile_recharge2(String myurl) {
        try {
            WebService task = new WebService(mContext, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(mContext.getString(R.string.error_network));
                }
            });

            task.execute();

        } catch (Exception ex) {
            responseMobile = ex.getMessage(); // error
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Holds the latest reply text. Each request writes it just before sending its message, and
     * handler reads whatever it holds when the message runs.
     */
    String responseMobile = "";
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * adapter. The network callbacks post here so that parsing and dialogs run on that thread,
     * chosen by msg.what.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // getBytes uses the platform default charset to turn the reply back into
                        // bytes for the XML parser.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");

                        // Only the first <data> element is read. If there is none, nothing is
                        // shown beyond hiding the progress.
                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element eElement = (Element) nNode;

                            String strstatus = getValue("status", eElement);
                            String strmessage = getValue("message", eElement);

                            // The match is exact and case-sensitive. On success, showCustomDialog2
                            // reloads the list when OK is pressed; any other status only shows the
                            // message.
                            if (strstatus.equals("Success")) {
                                showCustomDialog2(strmessage);
                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;

                case 1:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");

                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element eElement = (Element) nNode;

                            String strstatus = getValue("status", eElement);
                            String strmessage = getValue("message", eElement);

                            // A successful update clears the fields, resets both spinners to their
                            // placeholders and closes the edit dialog before the message appears.
                            if (strstatus.equals("Success")) {
                                etAccountname.getText().clear();
                                etAccountNo.getText().clear();
                                etIFSC.getText().clear();
                                etBranch.getText().clear();
                                spBanks .setSelection(0);
                                spAccountType.setSelection(0);
                                dialog.dismiss();
                                showCustomDialog2(strmessage);
                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;

                case 2:
                    customProgress.hideProgress();
                    try {
                        System.out.println(responseMobile);
                        // The lists are rebuilt on every reply with a placeholder at index 0, so
                        // server entries start at index 1. For example, two <Recharge> elements
                        // give bankNames a size of 3, with the banks at indices 1 and 2.
                        griditem = new ArrayList<GridItem>();
                        bankNames = new ArrayList<String>();
                        GridItem item = new GridItem();
                        item.setTitle(" - Select Bank - ");
                        item.setOpcode("0");
                        griditem.add(item);
                        bankNames.add(" - Select Bank - ");

                        try {
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                            doc.getDocumentElement().normalize();
                            NodeList nList = doc.getElementsByTagName("Recharge");

                            if (nList.getLength() > 0) {
                                for (int s = 0; s < nList.getLength(); s++) {

                                    Node nNode = nList.item(s);

                                    // Nodes that are not elements are skipped, so neither list
                                    // gets an entry for them and the two lists stay aligned.
                                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                                        Element eElement = (Element) nNode;

                                        item = new GridItem();

                                        String Id = getValue("Id", eElement);
                                        String Title = getValue("Bank", eElement);

                                        item.setTitle(Title);
                                        item.setOpcode(Id);

                                        griditem.add(item);
                                        bankNames.add(Title);
                                    }
                                }

                                bankAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, bankNames);
                                bankAdapter.setDropDownViewResource(R.layout.simple_dialog);
                                spBanks.setAdapter(bankAdapter);
                                // Preselects the bank shown in the row. If no entry matches,
                                // getIndex returns 0, the placeholder.
                                spBanks.setSelection(getIndex(spBanks, oldBankName));
                            } else {
                                // When there are no <Recharge> elements, only a toast is shown and
                                // spBanks keeps whatever adapter it already had.
                                Toast.makeText(mContext, "No record(s) found", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * Sends the bank-list request; a reply, or an exception message, is posted with code 2 and
     * filled into spBanks by handler.
     */
    private void mobile_recharge4(String myurl) {
        try {
            WebService task = new WebService(mContext, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(mContext.getString(R.string.error_network));
                }
            });

            task.execute();

        } catch (Exception ex) {
            responseMobile = ex.getMessage(); // error
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Compares the toString of each spinner item in order and returns the first match. It returns
     * 0 when nothing matches, which is the placeholder in both spinners here.
     */
    private int getIndex(Spinner spinner, String myString){
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equals(myString)){
                return i;
            }
        }

        return 0;
    }

    /**
     * Reads the first element named tag anywhere below element and returns its first child's node
     * value. An element with no children gives "". A missing tag makes item(0) null and throws
     * NullPointerException, which handler's try catches, showing the exception message.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        String value="";

        if(node!=null) {
            value = nodes.item(0).getNodeValue();
        }

        return value;
    }

    /**
     * The activity's content view is passed only to supply layout parameters (attach is false). OK
     * hides the dialog and does nothing else.
     */
    private void showCustomDialog(String messagetxt) {

        // inflate the layout
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView)dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button)dialogView.findViewById(R.id.buttonOk);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.hide();
            }
        });
    }

    /**
     * Works like showCustomDialog, but OK also asks the hosting BankDetalisList to reload its list
     * with the literal string "null". This is the step that refreshes the rows after a successful
     * update or delete.
     */
    private void showCustomDialog2(String messagetxt) {

        // inflate the layout
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView)dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button)dialogView.findViewById(R.id.buttonOk);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.hide();
                // reload the bank details list
                ((BankDetalisList) mContext).getsearch("null");
            }
        });
    }

    /**
     * Caches one row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView tvBank,tvAccountType,tvAccountName,tvAccountNo,tvIFSC,tvBranch;
        ImageView  bttnDelete,bttnEdit;
    }
}
