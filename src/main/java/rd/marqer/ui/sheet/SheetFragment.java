/*
 * Lists the current user's sheets and lets the user request a new sheet of size 24 or 65.
 * onCreateView fetches the sheets and fills the list, or shows an empty-list text. onViewCreated
 * gives each download button a DownloadSheetListener. That listener posts the user id and the
 * sheet size as text/plain bodies, and on a 201 reply it replaces the list adapter with the
 * returned list. While an insert is pending, both buttons stay disabled, and most callbacks stop
 * early once the fragment is detached.
 */
package rd.marqer.ui.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.adapters.SheetListArrayAdapter;
import rd.marqer.entity.APIResponse;
import rd.marqer.entity.SheetList;
import rd.marqer.entity.UserDetails;
import rd.marqer.ui.sheet.listeners.SheetsListItemListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SheetFragment extends Fragment {

    View view;

    /**
     * Set in onCreateView and reused by the insert callback to show the updated list.
     */
    ListView listView;

    Button downloadButton24;
    Button downloadButton65;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sheets, container, false);

        downloadButton24 = view.findViewById(R.id.download_sheet_24);
        downloadButton65 = view.findViewById(R.id.download_sheet_65);

        listView = view.findViewById(R.id.sheet_list);

        // With no user stored, no fetch is made; the list stays empty, and the empty-list text is
        // not shown.
        if (App.getUser_2() != null) {
            App.getApi().getSheets(App
                    .getUser_2().getId())
                    .enqueue(new Callback<List<SheetList>>() {
                        @Override
                        public void onResponse(@NonNull final Call<List<SheetList>> call, @NonNull final Response<List<SheetList>> response) {
                            // The reply can arrive after the fragment is detached, when
                            // getContext() would no longer give a usable context.
                            if (!isAdded()) return;
                            TextView objectListEmptyText = view.findViewById(R.id.sheet_list_empty);

                            int responseCode = response.code();
                            App.logToast(getContext(), "Ответ сервера: " + responseCode);
                            if (responseCode == 200) {
                                List<SheetList> sheetList = response.body();
                                listView = view.findViewById(R.id.sheet_list);
                                // A 200 reply with an empty list is shown the same way as a 404.
                                if (sheetList.isEmpty()) {
                                    objectListEmptyText.setVisibility(View.VISIBLE);
                                } else {
                                    SheetListArrayAdapter adapter = new SheetListArrayAdapter(getContext(), sheetList);
                                    listView.setAdapter(adapter);

                                    // Taps on list items are handled by SheetsListItemListener,
                                    // given this fragment's context and activity.
                                    listView.setOnItemClickListener(new SheetsListItemListener(getContext(), getActivity()));
                                }
                            } else if (responseCode == 404) {
                                objectListEmptyText.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(@NonNull final Call<List<SheetList>> call, @NonNull final Throwable t) {
                            App.logToast(getContext(), t.getMessage());
                        }
                    });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The buttons were found in onCreateView, so they exist by the time listeners are attached
        // here.
        downloadButton24.setOnClickListener(new DownloadSheetListener(24));
        downloadButton65.setOnClickListener(new DownloadSheetListener(65));
    }

    /**
     * An inner, non-static class so it can reach the fragment's buttons, listView and isAdded().
     */
    public class DownloadSheetListener implements View.OnClickListener {
        int sheetSize;

        public DownloadSheetListener(int sheetSize) {
            this.sheetSize = sheetSize;
        }

        @Override
        public void onClick(View view) {
            try {
                // Both buttons are disabled so that only one insert request is pending at a time.
                downloadButton24.setEnabled(false);
                downloadButton65.setEnabled(false);

                UserDetails user = App.getUser_2();

                // The LinkedHashMap keeps the parts in insertion order: userId first, then
                // sheetSize.
                LinkedHashMap<String, RequestBody> postData = new LinkedHashMap<>();

                // The id is sent as plain text; for example, user id 7 becomes the body "7".
                RequestBody userIdReqBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(user.getId()));
                postData.put("userId", userIdReqBody);

                RequestBody sheetSizeReqBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(this.sheetSize));
                postData.put("sheetSize", sheetSizeReqBody);

                App.getApi().insertSheet(postData)
                        .enqueue(new Callback<List<SheetList>>() {
                            @Override
                            public void onResponse(Call<List<SheetList>> call, Response<List<SheetList>> resp) {
                                if (!isAdded()) return;
                                int responseCode = resp.code();
                                if (resp.isSuccessful()) {
                                    List<SheetList> sheetList = resp.body();

                                    if (App.debug)
                                        Toast.makeText(getContext(), "Ответ сервера: " + responseCode, Toast.LENGTH_SHORT).show();

                                    // Only 201 replaces the list; any other 2xx code, such as 200,
                                    // reaches the final "not created" toast.
                                    if (responseCode == 201) {
                                        SheetListArrayAdapter adapter = new SheetListArrayAdapter(getContext(), sheetList);
                                        listView.setAdapter(adapter);
                                        Toast.makeText(getContext(), "Лист создан", Toast.LENGTH_SHORT).show();
                                    } else if (responseCode == 401) {
                                        Toast.makeText(getContext(), "Неавторизован", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "Лист НЕ создан", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Non-2xx replies are handed to APIResponse.showError.
                                    APIResponse.showError(resp, getContext());
                                }
                                // Re-enabled after every reply that reaches this point, whether or
                                // not the sheet was created.
                                downloadButton24.setEnabled(true);
                                downloadButton65.setEnabled(true);
                            }

                            @Override
                            public void onFailure(Call<List<SheetList>> call, Throwable t) {
                                if (!isAdded()) return;
                                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                                downloadButton24.setEnabled(true);
                                downloadButton65.setEnabled(true);

                            }
                        });
            } catch (Exception ex) {
                // A synchronous failure means no callback will run, so the buttons have to be
                // re-enabled here.
                downloadButton24.setEnabled(true);
                downloadButton65.setEnabled(true);
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
