package activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import se.nortetra.saol.R;

/**
 * The introduction shown on the first start and from the info pages: a short text and a button
 * that closes it.
 */
public class Introduction extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);

        findViewById(R.id.introductionButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Finishing returns to the screen that started this one; nothing here records that
                // the introduction was seen.
                finish();
            }
        });
    }
}
