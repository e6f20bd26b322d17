/*
 * Lists the plans the server sells and carries a purchase from a click through to the server's
 * record. onCreateView builds the list and fetches the plans, filling mPlans and the adapter in
 * the same order so a row's position indexes its plan. A click by a logged-in user calls
 * BillingClient.purchase with that plan's id and this fragment as listener. A paid result is
 * posted to the server, which returns the updated user.
 */
package com.mellelia.eng.alwayshome.client.main.goods.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.mellelia.eng.alwayshome.base.application.AlwayshomeApplication;
import com.mellelia.eng.alwayshome.base.http.BaseHttpCallback;
import com.mellelia.eng.alwayshome.base.http.BaseHttpResponse;
import com.mellelia.eng.alwayshome.base.http.HttpExcutor;
import com.mellelia.eng.alwayshome.client.main.MainActivity;
import com.mellelia.eng.alwayshome.client.model.goods.PlanDetail;
import com.mellelia.eng.alwayshome.client.model.user.UserDetail;
import com.mellelia.eng.alwayshome.client.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The plans on sale. A click buys one through the app store; the server then records it.
 */
public class GoodListFragment extends Fragment implements AdapterView.OnItemClickListener,
        BillingClient.PurchaseListener {
    /**
     * Starts empty, so before the plans arrive there is no row to click; it is replaced whole by
     * the server's list.
     */
    private List<PlanDetail> mPlans = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // Callbacks arrive on the main thread, so the adapter can be filled directly. On failure
        // the list stays empty with no message, since onFail is not overridden.
        HttpExcutor.getInstance().getUserSerivces().getPlans().enqueue(new BaseHttpCallback<BaseHttpResponse<List<PlanDetail>>>() {
            @Override
            public void onSuccess(Call<BaseHttpResponse<List<PlanDetail>>> call, Response<BaseHttpResponse<List<PlanDetail>>> response) {
                mPlans = response.body().data;
                for (PlanDetail plan : mPlans) {
                    // Each row reads name, three spaces, price; for example, Monthly   4.99.
                    mAdapter.add(plan.name + "   " + plan.price);
                }
            }
        });
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a session there is no user name to send with the purchase, so the click stops
        // here.
        if (!UserManager.isLogin) {
            Toast.makeText(getActivity(), "Login please.", Toast.LENGTH_SHORT).show();
            return;
        }
        BillingClient.purchase(mPlans.get(position).id, this);
    }

    @Override
    public void onPurchaseResult(String planId, boolean paid) {
        if (!paid) {
            Toast.makeText(getActivity(), "The purchase was not paid.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The plan id comes from the billing result, not from the clicked row.
        HttpExcutor.getInstance().getUserSerivces().purchase(UserManager.getUserData().user.username, planId)
                .enqueue(new BaseHttpCallback<BaseHttpResponse<UserDetail>>() {
                    @Override
                    public void onSuccess(Call<BaseHttpResponse<UserDetail>> call, Response<BaseHttpResponse<UserDetail>> response) {
                        // The reply's user replaces the session data, and then other screens hear
                        // of it through the in-app broadcast.
                        UserManager.setUserData(response.body().data);
                        AlwayshomeApplication.getInstance().sendInnerBroadcast(new Intent(MainActivity.BROADCAST_PURCHASED_SUCCESS));
                        // The application context is used because the fragment may be gone by the
                        // time the reply comes.
                        Toast.makeText(AlwayshomeApplication.getInstance(), "Thank you for your purchase.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(Call<BaseHttpResponse<UserDetail>> call, Response<BaseHttpResponse<UserDetail>> response) {
                        Toast.makeText(AlwayshomeApplication.getInstance(), getMessage(response), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
