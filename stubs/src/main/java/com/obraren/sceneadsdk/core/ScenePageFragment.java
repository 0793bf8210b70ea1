// Stand-in for the scene ad SDK's reward / game pages: one plain page saying the feature is not open here.
package com.obraren.sceneadsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ScenePageFragment extends Fragment {
    private final String title;

    protected ScenePageFragment(String title) {
        this.title = title;
    }

    /** The page: the title (if any) over "暂未开放", centred. */
    static View createPage(Context context, String title) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(TextUtils.isEmpty(title) ? "暂未开放" : title + "\n暂未开放");
        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createPage(inflater.getContext(), title);
    }
}
