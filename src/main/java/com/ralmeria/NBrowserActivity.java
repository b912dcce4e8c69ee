/*
 * Shows a web page with a title bar, a loading bar and an optional share button. Callers build the
 * launch intent with getIntent, and onCreate reads its "title" and "url" extras to set up the
 * screen and load the page. Both the back button and the system back key walk the web history
 * before leaving.
 */
package com.ralmeria;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.utils.NFontLoader;

public class NBrowserActivity extends NBaseNotiActivity {

  @BindView(R.id.title_tv) TextView titleTv;
  @BindView(R.id.share_iv) ImageView shareIv;
  @BindView(R.id.loading_pb) ProgressBar loadingPb;
  @BindView(R.id.content_wv) WebView contentWv;

  private String url;

  public static Intent getIntent(Context context, String title, String url) {
    Intent intent = new Intent(context, NBrowserActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.n_browser_activity);
    // Views are looked up only under container_ll, so every bound view, including back_ib and
    // share_iv, must sit inside it.
    ButterKnife.bind(this, findViewById(R.id.container_ll));
    NFontLoader.setSofiaSemiBoldTypeface(titleTv);

    String title = getIntent().getStringExtra("title");
    url = getIntent().getStringExtra("url");
    // The share button shows only when the title matches the News string, ignoring case; a missing
    // title compares false and hides it.
    shareIv.setVisibility(getString(R.string.News).equalsIgnoreCase(title) ? View.VISIBLE : View.GONE);

    titleTv.setText(title);

    contentWv.getSettings().setJavaScriptEnabled(true);
    contentWv.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(final WebView view, final int progress) {
        // The bar shows only mid-load: 0 and 100 both hide it, so a finished load reporting 100
        // sets it INVISIBLE, which keeps its layout space.
        if (progress > 0 && progress < 100) {
          loadingPb.setVisibility(View.VISIBLE);
          loadingPb.setProgress(progress);
        } else {
          loadingPb.setVisibility(View.INVISIBLE);
        }
      }
    });
    contentWv.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        loadingPb.setVisibility(View.INVISIBLE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        // Here url is the link being followed, not the field. http and https links return false so
        // the WebView loads them itself; others such as "tel:" go out as an ACTION_VIEW intent,
        // and returning true stops the WebView.
        if (url.startsWith("http:") || url.startsWith("https:")) {
          return false;
        }

        // Otherwise allow the OS to handle it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // No installed app handles this link; stay on the page.
        }
        return true;
      }
    });
    contentWv.loadUrl(url);
  }

  @OnClick(R.id.back_ib)
  public void onBackClicked() {
    if (contentWv.canGoBack()) {
      contentWv.goBack();
    } else {
      finish();
    }
  }

  @OnClick(R.id.share_iv)
  public void onShareClicked() {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "RalmeRia News");
    // Shares the url field set once in onCreate, not whatever page the user has navigated to
    // since.
    sendIntent.putExtra(Intent.EXTRA_TEXT, url);
    startActivity(Intent.createChooser(sendIntent, "Share using:"));
  }

  @Override
  public void onBackPressed() {
    if (contentWv.canGoBack()) {
      contentWv.goBack();
    } else {
      super.onBackPressed();
    }
  }
}
