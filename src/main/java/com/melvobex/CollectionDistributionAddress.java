/*
 * Shows a searchable list of collection or distribution centers for the company type passed in the
 * "CompanyType" extra, and returns the tapped center to the calling screen as a result. onCreate
 * styles the views, picks the service name from the type and starts the request. The success
 * callback parses the JSON with Gson, stores the center list in a field and builds the matching
 * adapter over that same list. The search box filters whichever adapter exists, and each click
 * listener reads the stored list at the clicked position, packs the center fields into an Intent
 * and finishes. companyType is shared by every branch, so it is set before the request or any
 * filtering runs.
 */
package com.melvobex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvobex.Adapter.CollDistAdapter;
import com.melvobex.Adapter.DistributionAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Models.CollDistModel;
import com.melvobex.Models.DistributionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>CollectionDistributionAddress</h1>
 * <p>
 * Activity for displaying the collection distribution address
 */
public class CollectionDistributionAddress extends AppCompatActivity {

    private Context mContext;
    /**
     * Starts empty and is replaced by the server list when loading succeeds; the collection click
     * listener indexes into it by position, so it must be the same list handed to CollDistAdapter.
     */
    private List<CollDistModel.ResponseBean.CollectionCentersInfoBean> mCollectionCentersInfoBeanList = new ArrayList<>();
    /**
     * Plays the same role as the collection list, for the distribution branch and its click
     * listener.
     */
    private List<DistributionInfo.ResponseBean.DistributionCentersInfoBean> mDistributionCentersInfoBeans = new ArrayList<>();
    private RecyclerView recyclerViewColDisAdrs;
    /**
     * Both adapters stay null until a non-empty response arrives, which is why the search watcher
     * checks them for null before filtering.
     */
    private CollDistAdapter collDistAdapter;
    private DistributionAdapter distributionAdapter;
    /**
     * Raw "CompanyType" extra: "2" selects collection centers, "3" distribution centers, and any
     * other value, including null, loads nothing.
     */
    private String companyType;
    private AppCompatTextView txtNoDatafound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_delivery_layout);
        mContext = this;
        TextView txtCancel = findViewById(R.id.txtCancel);
        txtNoDatafound = findViewById(R.id.txtNoDatafound);
        TextView txtNextStopTitle = findViewById(R.id.txtNextStopTitle);
        AppCompatEditText edtSearchCompany = findViewById(R.id.edtSearchCompany);

        CommonUtilities.setFontFamily(mContext, txtNextStopTitle, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(mContext, edtSearchCompany, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(mContext, txtCancel, "Roboto-Regular.ttf");

        recyclerViewColDisAdrs = findViewById(R.id.recyclerViewColDisAdrs);
        recyclerViewColDisAdrs.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerViewColDisAdrs.setItemAnimator(new DefaultItemAnimator());
        recyclerViewColDisAdrs.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // Leaves the same way as a back press; no result is set on this path, so the caller
        // receives the default cancelled result.
        txtCancel.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent() != null) {
            companyType = getIntent().getStringExtra("CompanyType");

            // The literal comes first so a missing extra (null) simply fails the comparison
            // instead of throwing.
            if ("2".equalsIgnoreCase(companyType)) {
                //Collect companyType
                txtNextStopTitle.setText(R.string.txt_company_list);
                callServiceForGetCollectionDistributionCenters("get_company_collection_centers");
            } else if ("3".equalsIgnoreCase(companyType)) {
                //Distribution centerType
                txtNextStopTitle.setText(R.string.txt_company_list);
                callServiceForGetCollectionDistributionCenters("get_company_distribution_centers");
            }
        }

        // Filtering targets the adapter that matches companyType, using the current text of the
        // search box.
        edtSearchCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Adapters exist only once the centers have been loaded
                if ("2".equalsIgnoreCase(companyType)) {
                    if (collDistAdapter != null) {
                        collDistAdapter.filter(s.toString());
                    }
                } else if (distributionAdapter != null) {
                    distributionAdapter.filter(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same filter once more with the final text after the edit.
                if ("2".equalsIgnoreCase(companyType)) {
                    if (collDistAdapter != null) {
                        collDistAdapter.filter(s.toString());
                    }
                } else if (distributionAdapter != null) {
                    distributionAdapter.filter(s.toString());
                }
            }
        });


    }


    /**
     * this method used to call the company collection distribution centers
     *
     * @param apiCode name of the service to call
     */
    private void callServiceForGetCollectionDistributionCenters(String apiCode) {

        // Sends an empty parameter map, so the service name alone decides which centers are
        // returned.
        ServerAccess.getResponse(this, apiCode, new HashMap<>(), false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                // companyType is non-null here because the request is started only for "2" or "3";
                // anything not "2" is parsed as distribution data.
                if (companyType.equalsIgnoreCase("2")) {
                    //Now parse the response and get the data
                    CollDistModel collDistModel = new Gson().fromJson(result, CollDistModel.class);

                    // A code other than 200 leaves the screen as it was: no list is shown and the
                    // no-data text keeps its current visibility.
                    if (collDistModel.getResponse().getCode() == 200) {

                        // For example, an empty collection_centers_info array gives size 0, so
                        // only the no-data text appears and collDistAdapter stays null, which
                        // keeps search inactive.
                        if (collDistModel.getResponse().getCollection_centers_info().size() > 0) {
                            txtNoDatafound.setVisibility(View.GONE);
                            // The field is pointed at the parsed list before the adapter is built
                            // on it, so click positions and adapter rows refer to the same list.
                            mCollectionCentersInfoBeanList = collDistModel.getResponse().getCollection_centers_info();
                            collDistAdapter = new CollDistAdapter(mContext, mCollectionCentersInfoBeanList, mOnItemClickListener);
                            recyclerViewColDisAdrs.setAdapter(collDistAdapter);
                        } else {
                            txtNoDatafound.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    DistributionInfo distributionInfo = new Gson().fromJson(result, DistributionInfo.class);

                    if (distributionInfo.getResponse().getCode() == 200) {

                        // Same size check as the collection branch: an empty distribution list
                        // shows the no-data text and leaves distributionAdapter null.
                        if (distributionInfo.getResponse().getDistribution_centers_info().size() > 0) {
                            txtNoDatafound.setVisibility(View.GONE);
                            mDistributionCentersInfoBeans = distributionInfo.getResponse().getDistribution_centers_info();
                            distributionAdapter = new DistributionAdapter(mContext, mDistributionCentersInfoBeans, mOnItemClickListener1);
                            recyclerViewColDisAdrs.setAdapter(distributionAdapter);
                        } else {
                            txtNoDatafound.setVisibility(View.VISIBLE);
                        }

                    }
                }

            }

            @Override
            public void onError(String error) {
                // Errors are only shown as a toast; lists and adapters keep whatever they held
                // before.
                CommonUtilities.ShowCustomToast(mContext, error);
            }
        });
    }

    /**
     * Click listener of Collection companyType recyclerview
     */
    private final CollDistAdapter.OnItemClickListener mOnItemClickListener = position -> {

        // The result carries the center's id, name, coordinates, place id, address and phone
        // fields, plus "collDist" telling the caller which kind of center was picked.
        Intent intent = new Intent();
        intent.putExtra("center_id", mCollectionCentersInfoBeanList.get(position).getCenter_id());
        intent.putExtra("center_name", mCollectionCentersInfoBeanList.get(position).getCenter_name());
        intent.putExtra("address_latitude", mCollectionCentersInfoBeanList.get(position).getAddress_latitude());
        intent.putExtra("address_longitude", mCollectionCentersInfoBeanList.get(position).getAddress_longitude());
        intent.putExtra("address_place_id", mCollectionCentersInfoBeanList.get(position).getAddress_place_id());
        intent.putExtra("center_address", mCollectionCentersInfoBeanList.get(position).getCenter_address());
        intent.putExtra("center_phone_code", mCollectionCentersInfoBeanList.get(position).getCenter_phone_code());
        intent.putExtra("center_phone_no", mCollectionCentersInfoBeanList.get(position).getCenter_phone_no());
        intent.putExtra("collDist", "Collection");
        // -1 is Activity.RESULT_OK, so the caller treats these extras as a successful pick.
        setResult(-1, intent);
        finish();

    };

    /**
     * Click listener of Distribution recyclerview
     */
    private final DistributionAdapter.OnDistItemClickListener mOnItemClickListener1 = position -> {

        // Mirrors the collection listener but reads the distribution list and tags the result
        // "Distribution".
        Intent intent = new Intent();
        intent.putExtra("center_id", mDistributionCentersInfoBeans.get(position).getCenter_id());
        intent.putExtra("center_name", mDistributionCentersInfoBeans.get(position).getCenter_name());
        intent.putExtra("address_latitude", mDistributionCentersInfoBeans.get(position).getAddress_latitude());
        intent.putExtra("address_longitude", mDistributionCentersInfoBeans.get(position).getAddress_longitude());
        intent.putExtra("address_place_id", mDistributionCentersInfoBeans.get(position).getAddress_place_id());
        intent.putExtra("center_address", mDistributionCentersInfoBeans.get(position).getCenter_address());
        intent.putExtra("center_phone_code", mDistributionCentersInfoBeans.get(position).getCenter_phone_code());
        intent.putExtra("center_phone_no", mDistributionCentersInfoBeans.get(position).getCenter_phone_no());
        intent.putExtra("collDist", "Distribution");
        setResult(-1, intent);
        finish();

    };

}
