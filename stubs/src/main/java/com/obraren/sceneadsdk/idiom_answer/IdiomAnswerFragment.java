// Stand-in for the scene ad SDK's idiom quiz page (a plain page here).
package com.obraren.sceneadsdk.idiom_answer;

import com.obraren.sceneadsdk.core.ScenePageFragment;

public class IdiomAnswerFragment extends ScenePageFragment {
    public IdiomAnswerFragment() {
        super("成语答题");
    }

    public static IdiomAnswerFragment newInstance() {
        return new IdiomAnswerFragment();
    }
}
