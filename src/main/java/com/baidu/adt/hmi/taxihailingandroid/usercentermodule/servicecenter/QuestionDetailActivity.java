/*
 * Shows one FAQ question and its answer. startNewActivity sends them as the "q" and "a" extras,
 * and onCreate reads them back into the question and answer text views under a fixed title.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.widget.TitleBar;

public class QuestionDetailActivity extends BaseActivity {

    public static void startNewActivity(Context context, String question, String answer) {
        // These extra keys must match the ones read in onCreate; a missing extra reads back as
        // null.
        Intent intent = new Intent(context, QuestionDetailActivity.class);
        intent.putExtra("q", question);
        intent.putExtra("a", answer);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_question_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.question_detail);

        Intent intent = getIntent();
        String question = intent.getStringExtra("q");
        String answer = intent.getStringExtra("a");

        TextView textView = findViewById(R.id.question);
        textView.setText(question);

        TextView answerView = findViewById(R.id.answer);
        answerView.setText(answer);
    }

    @Override
    public String getPageName() {
        return "question_detail";
    }
}
