/*
 * Screen that shows web content under a title taken from the launching intent. A url extra of "-1"
 * switches to a fixed embedded video player loaded as inline HTML, and also fires an asynchronous
 * Graph API request. Otherwise the url is loaded directly. Each page load shows a progress dialog
 * from onPageStarted that onPageFinished dismisses. When the title is "Order Invoice", a share
 * button opens the printer screen with the same url and order id.
 */
package in.shopview.rpsarcade;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import in.shopview.rpsarcade.bluetooth_printer.PrinterConnectActivity;
import in.shopview.rpsarcade.utilities.CustomDialog;

import org.json.JSONObject;

public class WebViewScreen extends AppCompatActivity {

    private TextView title_view;
    private WebView webView;
    private ImageView shareButton;
    private CustomDialog customDialog;
    private String order_id;
    private JSONObject inputObject;
    private String id, amount, customer_id, mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_screen);

        // Setting the status bar color needs Lollipop or later, so older devices keep the theme
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        title_view = findViewById(R.id.title_view);
        webView = findViewById(R.id.webView);
        shareButton =findViewById(R.id.shareButton);
        webView.setWebViewClient(new WebViewClientDemo());
        webView.getSettings().setJavaScriptEnabled(true);
        // Expects the launching intent to carry extras with "title" and "url" keys. The later
        // steps read both of them again.
        title_view.setText(getIntent().getExtras().getString("title"));

        // "-1" is the url value that selects the embedded video path in place of a normal page
        // load.
        if (!getIntent().getExtras().getString("url").equalsIgnoreCase("-1")){
            webView.loadUrl(getIntent().getExtras().getString("url"));
        }else {
            getVideoLink();
            // Fixed player markup. It is handed to loadData as HTML, so no network url is loaded
            // into the view itself.
            String iframe = "<iframe src=\"https://www.facebook.com/plugins/video.php?href=https%3A%2F%2Fwww.facebook.com%2Fexamplepage%2Fvideos%2F277803076242076%2F&show_text=0&width=560\" width=\"560\" height=\"315\" style=\"border:none;overflow:hidden\" scrolling=\"no\" frameborder=\"0\" allowTransparency=\"true\" allowFullScreen=\"true\"></iframe>\n";
            webView.loadData(iframe, "text/html", "UTF-8");
        }

        // The check runs on the displayed title text, so the share button depends on which title
        // the caller passes, compared without regard to case.
        if (title_view.getText().toString().equalsIgnoreCase("Order Invoice")){
            shareButton.setVisibility(View.VISIBLE);
            order_id = getIntent().getExtras().getString("order_id");
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the original url and the order id read above to the printer
                    // connection screen.
                    startActivity(new Intent(WebViewScreen.this, PrinterConnectActivity.class)
                            .putExtra("url",getIntent().getExtras().getString("url"))
                            .putExtra("order_id",order_id)
                    );
                }
            });
        }
    }

    public void onBackPress(View view) {
        onBackPressed();
    }

    private class WebViewClientDemo extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every followed link inside this WebView instead of handing it to another app.
            // Returning true marks the navigation as handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Relies on onPageStarted having created the dialog for this load.
            customDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // a redirect or a followed link starts another page before the first one finished
            if (customDialog != null) customDialog.dismiss();
            // A new dialog is made for each page start, so every load shows its own progress
            // indicator.
            customDialog = new CustomDialog(WebViewScreen.this);
            customDialog.show();
        }
    }

    private void getVideoLink() {
        // The response is only shown as a short toast of its raw text. Nothing here feeds it back
        // into the page being displayed.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/{video-id}",
                        null ,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                Toast.makeText(WebViewScreen.this, "Result: "+response.getRawResponse(), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
                request.executeAsync();
    }
}
