/*
 * Screen that shows the activity_tickets layout under a toolbar used as the action bar, with the
 * default title cleared and a back arrow in the navigation slot.
 */
package tpc.mobile.inspectores.buscapark;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

public class MyTicketsActivity extends AppCompatActivity
{
    public static final String TAG_PLATES = "TAG_PLATES";
    public static final String TAG_PLATE_DETAIL = "TAG_PLATE_DETAIL";
    private Toolbar vToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);

        // Toolbar
        vToolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar(), which would otherwise return
        // no action bar for the title calls below.
        setSupportActionBar(vToolbar);
        vToolbar.setTitle("");
        vToolbar.setSubtitle(null);
        getSupportActionBar().setTitle(null);
        TextView view = (TextView)findViewById(R.id.vTitle);
        vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The arrow calls onBackPressed, so it closes this screen the same way the system back key
        // does.
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(null);


    }

}
