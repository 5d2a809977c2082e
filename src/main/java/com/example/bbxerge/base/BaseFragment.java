/*
 * Base fragment that keeps its host, cast to MainActivity, from onCreate on and uses it to start
 * activities; updateLists is an empty hook for subclasses.
 */
package com.example.bbxerge.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.example.bbxerge.activity.MainActivity;

public class BaseFragment extends Fragment {

    protected MainActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast fails if the fragment is hosted elsewhere, and the field is null before
        // onCreate.
        activity = (MainActivity)getActivity();
    }

    protected void intent2Activity(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        startActivity(intent);
    }

    public void updateLists() { }

}
