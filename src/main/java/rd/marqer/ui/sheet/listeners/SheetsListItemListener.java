/*
 * Starts a system download when a list row is tapped. The tapped row's SheetList supplies a path,
 * which is appended to a fixed base URL, and a name, which is used both as the notification title
 * and as the saved file name.
 */
package rd.marqer.ui.sheet.listeners;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import rd.marqer.entity.SheetList;

public class SheetsListItemListener implements AdapterView.OnItemClickListener {

    private Context context;
    private final FragmentActivity activity;

    public SheetsListItemListener(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Adapter adapter = parent.getAdapter();
        // The adapter must hold SheetList items at every position, or this cast throws.
        SheetList sheetList = (SheetList) adapter.getItem(position);
        DownloadManager downloadmanager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://app.example" + sheetList.getDownloadLink());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(sheetList.getName());
        request.setDescription("Загрузка файла");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        // The file is saved as the name plus ".pdf" in the public Downloads directory, so a sheet
        // named "Plan" ends up as Downloads/Plan.pdf.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, sheetList.getName() + ".pdf");
        // The call returns at once; the system service runs the transfer, and the notification
        // stays after it completes.
        downloadmanager.enqueue(request);
    }

}
