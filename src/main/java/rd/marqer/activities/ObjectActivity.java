package rd.marqer.activities;

import android.os.Bundle;

import rd.marqer.R;
import rd.marqer.ui.objects.fragments.ObjectsDetail;

// The object screen: ObjectsDetail reads the "object" extra; its links put their screens on the back stack
public class ObjectActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object);
        showFragment(new ObjectsDetail());
    }
}
