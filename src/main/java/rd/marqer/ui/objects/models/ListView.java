/*
 * A ViewModel that exposes one fixed title string through LiveData, set once in its constructor.
 */
package rd.marqer.ui.objects.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ListView extends ViewModel {

    private MutableLiveData<String> mText;

    public ListView() {
        mText = new MutableLiveData<>();
        mText.setValue("Объекты");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
