package in.shopview.rpsarcade;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import in.shopview.rpsarcade.adapters.NotificationAdapter;
import in.shopview.rpsarcade.models.Notification;

import java.util.List;

/**
 * The notifications that the app has received and saved, newest first.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Notifications");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView no_notifications = findViewById(R.id.no_notifications);

        List<Notification> notifications = new Select().from(Notification.class).orderBy("Id DESC").execute();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new NotificationAdapter(this, this, notifications));
        no_notifications.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
