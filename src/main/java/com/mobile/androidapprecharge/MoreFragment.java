/*
 * Builds a menu screen whose grid of labelled icons depends on the user type saved in the
 * "MyPrefs" preferences, and opens a different activity for each tapped label. onCreateView reads
 * the preferences first, styles the scrolling news line from the stored color and text, then picks
 * parallel label and icon arrays for the current user type and hands them to the grid adapter. The
 * item click listener dispatches on the label at the tapped position, so a label only does
 * something if it matches one of the click branches exactly. The Logout entry wipes the whole
 * preference file and returns to the login screen.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MoreFragment extends Fragment {


    Button bttnAcstmt;
    CustomGridViewActivity adapterViewAndroid;
    /**
     * Parallel to gridViewString: entry n is the drawable shown beside label n, so both arrays
     * must keep the same length and order in every user-type branch.
     */
    int[] gridViewImageId;
    /**
     * Labels of the grid cells for the current user type; the click listener indexes it with the
     * tapped position, so it must stay the same array the adapter was built from.
     */
    String[] gridViewString;
    TextView tvNews;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.more_fragment, container, false);

        bttnAcstmt = (Button) rootView.findViewById(R.id.bttnAcstmt);

        // Every value this screen reads comes from the private "MyPrefs" file, the same file the
        // logout handler clears.
        SharedPrefs = getActivity().getSharedPreferences(
                "MyPrefs", getActivity().MODE_PRIVATE);

        tvNews=(TextView)rootView.findViewById(R.id.tvNews);

        // "color" must hold a string Color.parseColor accepts, such as "#FF0000"; a missing key
        // yields null and parseColor throws, so the preferences must be filled before this
        // fragment is shown.
        tvNews.setTextColor(Color.parseColor(SharedPrefs.getString("color", null)));

        tvNews.setText(SharedPrefs.getString("news", null));

        // Selecting the view lets a marquee ellipsize setting on the news line start scrolling its
        // text.
        tvNews.setSelected(true);

        // The statement button opens Acstmt directly, the same activity the "Account Report" grid
        // entry opens for result.
        bttnAcstmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), Acstmt.class));

            }
        });

        // "Usertype" must be stored: a missing key makes getString return null and equals throws.
        // A stored type that matches none of the branches leaves both arrays null when the adapter
        // is built.
        if (SharedPrefs.getString("Usertype", null).equals("Distributor")) {

            // Distributors get 16 entries with no "Distributor List", so "Retailer List" sits at
            // index 2 with the dislist icon.
            gridViewString = new String[]{

                    "Add Users", "Credit & Debit", "Retailer List", "Commission", "Bank Details", "Recharge History",
                    "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request",
                    "Add bank", "Bank list", "Add bank details", "Bank details list", "Logout"
            };

            gridViewImageId = new int[]{

                    R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans,
                    R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq,
                    R.drawable.addbank, R.drawable.banklist, R.drawable.addbank, R.drawable.banklist, R.drawable.logout
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Super Distributor")) {

            // Super Distributors get 17 entries: the distributor set plus "Distributor List" at
            // index 2, which shifts every later label down one; the icon array repeats dislist at
            // indices 2 and 3 to stay aligned.
            gridViewString = new String[]{

                    "Add Users", "Credit & Debit", "Distributor List", "Retailer List", "Commission", "Bank Details", "Recharge History",
                    "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request",
                    "Add bank", "Bank list", "Add bank details", "Bank details list", "Logout"
            };

            gridViewImageId = new int[]{

                    R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans,
                    R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq,
                    R.drawable.addbank, R.drawable.banklist, R.drawable.addbank, R.drawable.banklist, R.drawable.logout
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Administrator")) {

            // Administrators get the same 17 entries and icons as Super Distributors.
            gridViewString = new String[]{

                    "Add Users", "Credit & Debit", "Distributor List", "Retailer List", "Commission", "Bank Details", "Recharge History",
                    "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request",
                    "Add bank", "Bank list", "Add bank details", "Bank details list", "Logout"
            };

            gridViewImageId = new int[]{

                    R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans,
                    R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq,
                    R.drawable.addbank, R.drawable.banklist, R.drawable.addbank, R.drawable.banklist, R.drawable.logout
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Super Admin")) {

            // Super Admins also get the same 17-entry menu.
            gridViewString = new String[]{

                    "Add Users", "Credit & Debit", "Distributor List", "Retailer List", "Commission", "Bank Details", "Recharge History",
                    "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request",
                    "Add bank", "Bank list", "Add bank details", "Bank details list", "Logout"
            };

            gridViewImageId = new int[]{

                    R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans,
                    R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq,
                    R.drawable.addbank, R.drawable.banklist, R.drawable.addbank, R.drawable.banklist, R.drawable.logout
            };
        } else if (SharedPrefs.getString("Usertype", null).equals("Retailer") ||
                SharedPrefs.getString("Usertype", null).equals("User") ||
                SharedPrefs.getString("Usertype", null).equals("API User")) {

            // Retailer, User and API User share a 7-entry menu with no user-management or
            // bank-setup items; the labels still match the same click branches.
            gridViewString = new String[]{

                    "Commission", "Bank Details", "Recharge History",
                    "DMR History", "Account Report", "Payment Request", "Logout"
            };

            gridViewImageId = new int[]{

                    R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans,
                    R.drawable.dmrtrans, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.logout
            };

        }

        // The adapter receives both arrays together, so any new entry needs a label and an icon
        // added at the same index.
        adapterViewAndroid = new CustomGridViewActivity(getActivity(), gridViewString, gridViewImageId);
        GridView androidGridView = (GridView) rootView.findViewById(R.id.grid_view_image_text);
        androidGridView.setAdapter(adapterViewAndroid);

        androidGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int i, long id) {

                // Dispatch is by label text, not position, because one label sits at different
                // indices per user type: "Commission" is index 3 for a Distributor, 4 for an
                // Administrator and 0 for a Retailer.
                if (gridViewString[i].equals("Recharge History")) {

                    startActivity(new Intent(getActivity(), Rechargehistory.class));
                } else if (gridViewString[i].equals("DMR History")) {

                    startActivity(new Intent(getActivity(), Dmrhistory.class));
                } else if (gridViewString[i].equals("Add Users")) {

                    startActivity(new Intent(getActivity(), Adduser.class));
                } else if (gridViewString[i].equals("Credit & Debit")) {

                    startActivity(new Intent(getActivity(), CreditBalance.class));
                }
                else if (gridViewString[i].equals("Commission")) {

                    // Commission, Payment Request and Bank Details all pass "rechargetype" set to
                    // "DTH" and use request code 2000.
                    Intent intent = new Intent(getActivity(), Comm.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);


                }
                else if (gridViewString[i].equals("Payment Request")) {

                    Intent intent = new Intent(getActivity(), Paymentreq.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);


                }
                else if (gridViewString[i].equals("Bank Details")) {

                    // "Bank Details" and "Bank details list" both open BankDetalisList; only this
                    // branch adds the extra.
                    Intent intent = new Intent(getActivity(), BankDetalisList.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("Retailer List")) {

                    // Every entry started for result from this grid uses the same request code,
                    // 2000.
                    Intent intent = new Intent(getActivity(), RetailerList.class);
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("Distributor List")) {

                    Intent intent = new Intent(getActivity(), DistributorList.class);
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("Downline Transactions")) {

                    Intent intent = new Intent(getActivity(), DownlineReport.class);
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("Account Report")) {

                    Intent intent = new Intent(getActivity(), Acstmt.class);
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("Add bank details")) {

                    // "Add bank details" and "Add bank" use plain startActivity, with no request
                    // code.
                    startActivity(new Intent(getActivity(), AddBankDetails.class));
                } else if (gridViewString[i].equals("Add bank")) {

                    startActivity(new Intent(getActivity(), AddBank.class));
                } else if (gridViewString[i].equals("Bank list")) {

                    Intent intent = new Intent(getActivity(), BankList.class);
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("Bank details list")) {

                    Intent intent = new Intent(getActivity(), BankDetalisList.class);
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("User Payment Request")) {

                    Intent intent = new Intent(getActivity(), UserPaymentRequest.class);
                    startActivityForResult(intent, 2000);


                } else if (gridViewString[i].equals("Logout")) {

                    // Logout asks for confirmation in a dialog inflated from R.layout.logout
                    // before touching any stored data.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.logout, null);

                    ImageView imgLogo = (ImageView) dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);


                    // A non-cancelable dialog ignores the back key and outside touches, so it only
                    // closes through its two buttons.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setView(dialogView);

                    TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);

                    // The dialog is created before the listeners are set so both click handlers
                    // capture the same instance b.
                    final AlertDialog b = dialogBuilder.create();

                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            b.cancel();

                            SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            // clear removes every key in "MyPrefs", including Usertype, color and
                            // news that onCreateView reads; commit writes synchronously, so the
                            // file is already empty when Login starts.
                            preferences.edit().clear().commit();

                            Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivityForResult(intent, 2000);
                            // Finishing the host activity removes this menu from the back stack,
                            // so pressing back on Login does not return to it.
                            getActivity().finish();

                        }
                    });


                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Cancel only closes the dialog and leaves the preferences untouched.
                            b.dismiss();

                        }
                    });

                    b.show();
                }
            }
        });
        return rootView;
    }


}
