/*
 * Base fragment that stores its host activity as both activity and context in onCreate, offers a
 * typed child-view lookup and writes nothing into saved state.
 */
package com.solrerel.voice.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public Context context;
    public Activity activity;

    public <T extends View> T findView(int id) {
        // getView() is null before onCreateView returns a view and after the view is destroyed, so
        // findView throws NullPointerException then.
        return getView().findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.activity = getActivity();
        this.context = activity;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

}
