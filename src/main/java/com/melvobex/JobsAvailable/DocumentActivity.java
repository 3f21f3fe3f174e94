/*
 * Shows the documents attached to one job, fetched from the server for the job ID passed in the
 * launching intent, and downloads a document when its row is tapped. onCreate sets up the list,
 * and both the first load and pull-to-refresh go through callServiceForDocuments, whose success
 * callback either installs a new adapter over the returned list or shows the empty-state text. A
 * tap stores the row in currentPosition and calls downloadFile, which on API 33 and above
 * downloads at once and below that first requires write-storage permission.
 * onRequestPermissionsResult retries the download for the stored row once permission is granted.
 */
package com.melvobex.JobsAvailable;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.melvobex.Adapter.DocumentFileAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Models.JobDocuments;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentActivity extends AppCompatActivity {
    private Context mContext;
    private RecyclerView recyclerViewDocAttached;
    private DocumentFileAdapter documentFileAdapter;
    private String jobID;
    private AppCompatTextView txtDocNotFound;
    private SwipeRefreshLayout swipeRefreshDocuments;
    /**
     * Starts empty and is replaced wholesale by each successful response; the adapter is built
     * over this same list, so positions it reports index straight into it.
     */
    private List<JobDocuments.ResponseBean.DocumentsInfoBean> mDocumentsInfoBeanList = new ArrayList<>();
    TextView pageTitle;
    /**
     * Remembers the last tapped row so the download can be resumed after the permission prompt
     * returns.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        mContext = this;

        pageTitle = findViewById(R.id.pageTitle);
        CommonUtilities.setFontFamily(mContext, pageTitle, "Roboto-Bold.ttf");

        ImageView imMenu = findViewById(R.id.backImage);
        recyclerViewDocAttached = findViewById(R.id.recyclerViewDocAttached);
        swipeRefreshDocuments = findViewById(R.id.swipeRefreshDocuments);
        recyclerViewDocAttached.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        txtDocNotFound = findViewById(R.id.txtDocNotFound);
        recyclerViewDocAttached.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerViewDocAttached.setItemAnimator(new DefaultItemAnimator());

        if (getIntent() != null) {
            // getStringExtra gives null when the extra is absent, and that value is then sent as
            // job_id on the first load and on every refresh.
            jobID = getIntent().getStringExtra("jobID");
            callServiceForDocuments(jobID);
        }

        swipeRefreshDocuments.setOnRefreshListener(() -> {
            callServiceForDocuments(jobID);
            // Both server callbacks switch the spinner off again, on success and on error.
            swipeRefreshDocuments.setRefreshing(true);
        });

        imMenu.setOnClickListener(v -> onBackPressed());
    }

    private void callServiceForDocuments(String jobId) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("job_id", jobId);
        // The company id comes from saved preferences under the key "C_I" and is sent with every
        // request.
        mapParam.put("company_id", CommonUtilities.getPreference(mContext, "C_I"));
        ServerAccess.getResponse(this, "get_job_documents", mapParam, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                // Stopped before parsing so the spinner ends even when the response code is not
                // 200.
                swipeRefreshDocuments.setRefreshing(false);
                JobDocuments jobDocuments = new Gson().fromJson(response, JobDocuments.class);
                // Any other code leaves the previously shown list, adapter and empty text
                // unchanged.
                if (jobDocuments.getResponse().getCode() == 200) {
                    mDocumentsInfoBeanList = jobDocuments.getResponse().getDocuments_info();
                    if (mDocumentsInfoBeanList.size() > 0) {
                        txtDocNotFound.setVisibility(View.GONE);
                        documentFileAdapter = new DocumentFileAdapter(mContext, mDocumentsInfoBeanList, mOnDocFileClickListener);
                        recyclerViewDocAttached.setAdapter(documentFileAdapter);
                    } else {
                        // Removing the adapter clears rows from an earlier response, so only the
                        // empty message remains.
                        recyclerViewDocAttached.setAdapter(null);
                        txtDocNotFound.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                swipeRefreshDocuments.setRefreshing(false);
                CommonUtilities.ShowCustomToast(mContext, error);
            }
        });
    }

    /**
     * A field initializer, so it exists before onCreate builds any adapter that receives it.
     */
    private final DocumentFileAdapter.OnDocFileClickListener mOnDocFileClickListener = position -> {
        currentPosition = position;
        downloadFile(position);
    };

    private void downloadFile(int position) {

        // On API 33 and above the download starts without checking WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            CommonUtilities.downloadFile(DocumentActivity.this, mDocumentsInfoBeanList.get(position).getDoc_url(), mDocumentsInfoBeanList.get(position).getName(), true);

        } else {
            if (CommonUtilities.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                CommonUtilities.downloadFile(DocumentActivity.this, mDocumentsInfoBeanList.get(position).getDoc_url(), mDocumentsInfoBeanList.get(position).getName(), true);
            } else {
                // Nothing is downloaded here; the download for currentPosition is retried from
                // onRequestPermissionsResult.
                CommonUtilities.setPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission requested; on denial
        // nothing happens, and the request code is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFile(currentPosition);
        }
    }
}
