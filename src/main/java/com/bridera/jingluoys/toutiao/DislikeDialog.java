/*
 * Turns a DislikeInfo into plain text rows and reports the tapped row through whichever of two
 * callbacks the caller registered. Row positions below the number of filter words map straight to
 * those words, and any later position means the personalization prompt. The click listener reads
 * the callback fields when the tap happens, so setters may be called after construction. If the
 * matching callback is not set, nothing is reported, and the dialog still closes after every tap.
 */
package com.bridera.jingluoys.toutiao;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告的“不感兴趣”对话框：列出广告给出的理由，最后一行是个性化推荐设置
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }

    private OnDislikeItemClick onDislikeItemClick;
    private OnPersonalizationPromptClick onPersonalizationPromptClick;

    public DislikeDialog(Context context, final DislikeInfo dislikeInfo) {
        super(context);
        final List<FilterWord> words = dislikeInfo.getFilterWords();
        final PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        List<String> names = new ArrayList<String>();
        for (FilterWord word : words) {
            names.add(word.getName());
        }
        // Only when a prompt exists is there a row at position words.size(); e.g. 3 words give
        // rows 0-2 for the words and row 3 for the prompt.
        if (prompt != null) {
            names.add(prompt.getName());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < words.size()) {
                    if (onDislikeItemClick != null) {
                        onDislikeItemClick.onItemClick(words.get(position));
                    }
                } else if (onPersonalizationPromptClick != null) {
                    onPersonalizationPromptClick.onClick(prompt);
                }
                dismiss();
            }
        });
        setContentView(listView);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        this.onPersonalizationPromptClick = onPersonalizationPromptClick;
    }
}
