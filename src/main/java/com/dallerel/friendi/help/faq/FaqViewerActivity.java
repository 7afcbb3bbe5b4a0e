package com.dallerel.friendi.help.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseActivity;
import com.dallerel.friendi.common.ContentWebView;
import com.dallerel.friendi.network.response.faq.TopicQuestion;
import com.dallerel.friendi.util.Utils;

import java.nio.charset.StandardCharsets;

/**
 * Shows one FAQ answer as HTML inside the raw base template.
 */
public class FaqViewerActivity extends BaseActivity {

    //region Parameters

    private TopicQuestion question;

    //endregion Parameters

    //region Methods

    public static void start(Context context, TopicQuestion question) {
        Intent intent = new Intent(context, FaqViewerActivity.class);
        intent.putExtra("question", question);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "question" extra is required, and start() always supplies it.
        question = (TopicQuestion) getIntent().getExtras().getSerializable("question");
        setContentView(R.layout.activity_faq_viewer);
        initToolbar();
        loadHtmlContent();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(question.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Inserts the question's content into the base HTML template
    private void loadHtmlContent() {
        // String.replace is literal, not a regex, and replaces every "$content$" marker. The
        // content is inserted as raw HTML.
        String html = loadBaseHtml().replace("$content$", question.getContent());
        ContentWebView webView = findViewById(R.id.contentWebView);
        // The charset is declared in the MIME type. The page goes base64-encoded, so a '#' or '%'
        // in it is not read as URL syntax.
        webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                "text/html; charset=UTF-8", "base64");
    }

    private String loadBaseHtml() {
        return Utils.slurp(getResources().openRawResource(R.raw.faq_base_file));
    }

    //endregion Methods

}
