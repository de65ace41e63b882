/*
 * Lists one type of recorded file from the device in a sticky-header grid, newest first, and lets
 * the user open or delete each entry. onCreateView binds the grid to mFileList and, while that
 * list is empty, starts UpdateTextTask. Its background step, loadFiles, fetches names from
 * CmdManager, turns each name into a timed FileBean and stores the sorted result in loadedList.
 * onPostExecute then copies that result into mFileList. Taps go to the host activity, which
 * onAttach requires to implement OnListFragmentInteractionListener. Long presses confirm a delete
 * and send it through CmdManager.
 */
package com.quamedex.recorder.view.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quamedex.recorder.R;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.view.activity.PlaybackActivity;
import com.quamedex.recorder.view.adapter.FileListHeaderGridAdapter;
import com.fvsm.camera.bean.FileInfo;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.util.LogUtils;
import com.tencent.mars.xlog.DFLog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoListFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Bundle key for the file type. onCreate turns the value 4 into type 0 with isAtfer set.
     */
    private static final String ARG_TYPE = "VIDEO_TYPE";
    private OnListFragmentInteractionListener mListener;
    private StickyGridHeadersGridView recyclerView;
    PlaybackActivity playbackActivity;
    /**
     * Type code passed to every CmdManager count, name, info and delete call. Type 3 files go to
     * onDownLoad instead of getFileInfo.
     */
    private int videotype = 0;
    /**
     * On a double camera showing type 0, this picks the channel prefix loadFiles skips: "ch0" when
     * set, "ch1" otherwise.
     */
    private boolean isAtfer = false;//第二摄像头标识
    /**
     * The adapter holds this same list object. Only the UI thread changes it, in onPostExecute and
     * deleteFile, and each change is followed by notifyDataSetChanged.
     */
    private List<FileBean> mFileList = new ArrayList<>();
    private volatile List<FileBean> loadedList;// 后台加载的列表，在UI线程放入mFileList
    /**
     * Device file names in CmdManager index order, so position i here is the index passed to
     * getFileInfo. Once the list is non-empty, it is never fetched again.
     */
    private List<String> nameList = null;

    private FileListHeaderGridAdapter mAdapter;

    public VideoListFragment() {
    }

    public static VideoListFragment newInstance(ArrayList<String> nameList, int videoType) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_COLUMN_COUNT, nameList);
        args.putInt(ARG_TYPE, videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videotype = getArguments().getInt(ARG_TYPE);
            // Type 4 is the second-camera view of type-0 files. Resetting videotype to 0 makes all
            // device calls and the fileType filter use type 0.
            if (videotype == 4) {
                isAtfer = true;
                videotype = 0;
            }
        }
    }

    /**
     * Runs on the AsyncTask background thread. It builds loadedList from nameList, keeping only
     * files whose year is after 1980, then sorts them newest first; onPostExecute puts them into
     * mFileList, the list the grid shows, on the UI thread.
     */
    private void loadFiles() {
        getFilesForDevice();
        // With no names, loadedList stays null, and onPostExecute then keeps whatever mFileList
        // already held.
        if (nameList != null && nameList.size() >= 1) {
            List<FileBean> fileList = new ArrayList<>();
            for (int i = 0; i < nameList.size(); i++) {
                // The skipped names still advance i, so fileIndex and getFileInfo keep the device
                // index rather than a position in the filtered list.
                if (videotype==0&&nameList.get(i).startsWith(isAtfer ? "ch0" : "ch1") &&
                        CmdManager.getInstance().isDoubleCamera() ) {
                    continue;
                }

                FileBean fileBean = new FileBean();
                fileBean.fileName = nameList.get(i);
                fileBean.fileIndex = i;
                fileBean.fileType = videotype;
                // A name shorter than 34 characters cannot hold the full timestamp field, so the
                // file gets the current time instead of being dropped.
                if (fileBean.fileName.length() < 34) {
                    initDefautTime(fileBean);
                } else {
                    // 文件名第19-33位为时间 yyyyMMddHHmmss
                    try {
                        fileBean.year = Integer.valueOf(fileBean.fileName.substring(19, 23));
                        fileBean.month = Integer.valueOf(fileBean.fileName.substring(23, 25));
                        fileBean.day = Integer.valueOf(fileBean.fileName.substring(25, 27));
                        fileBean.hour = Integer.valueOf(fileBean.fileName.substring(27, 29));
                        fileBean.minute = Integer.valueOf(fileBean.fileName.substring(29, 31));
                        fileBean.sencond = Integer.valueOf(fileBean.fileName.substring(31, 33));
                        // Calendar months are zero-based, hence month - 1. set() leaves the
                        // milliseconds from getInstance in place, so dayTime is exact only to the
                        // second.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(fileBean.year, fileBean.month - 1, fileBean.day, fileBean.hour, fileBean.minute, fileBean.sencond);
                        fileBean.dayTime = calendar.getTimeInMillis();
                    } catch (java.lang.NumberFormatException ex) {
                        // A non-digit field falls back to the current time, so the file is still
                        // listed, since the current year passes the 1980 check.
                        playbackActivity.showToast(getString(R.string.get_file_time_error) + " " + fileBean.fileName + " " + i);
                        initDefautTime(fileBean);
                    }
                }
                // fileType was just set from videotype, so only the year check can reject a file
                // here.
                if (fileBean.fileType == videotype && fileBean.year > 1980) {
                    if (videotype != 3) {
                        FileInfo fileInfo = CmdManager.getInstance().getFileInfo(videotype, i);
                        fileBean.duration = fileInfo.filelength;
                        fileBean.fileSize = fileInfo.filesize;
                        // For lists under 20 names, each kept file adds a 250 ms pause after its
                        // info query; for example, 10 files add 2.5 s to the load.
                        if (nameList.size() < 20) {
                            SystemClock.sleep(250);
                        }
                    } else {
                        // Type 3 files skip the info query and are passed to the listener from the
                        // background thread.
                        if (mListener != null) {
                            mListener.onDownLoad(fileBean);
                        } else {
                            LogUtils.e("mListener!=null");
                        }

                    }
                    fileList.add(fileBean);
                }
            }
            Collections.sort(fileList, new ComparatorValues());
            // Published only after the sort finishes, so onPostExecute never sees a partly built
            // list.
            loadedList = fileList;
        }
    }

    /**
     * Fills every field from the current clock. Each Calendar.getInstance() call reads the clock
     * again.
     */
    private void initDefautTime(FileBean fileBean) {
        fileBean.year = Calendar.getInstance().get(Calendar.YEAR);
        fileBean.month = Calendar.getInstance().get(Calendar.MONTH);
        fileBean.day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        fileBean.hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        fileBean.minute = Calendar.getInstance().get(Calendar.MINUTE);
        fileBean.sencond = Calendar.getInstance().get(Calendar.SECOND);
        fileBean.dayTime = Calendar.getInstance().getTimeInMillis();
    }

    private void getFilesForDevice() {
        // A list that already has names is reused. An empty or null list triggers a fresh count
        // and name query, and a count of zero or less leaves it empty.
        if (nameList != null && nameList.size() > 0) return;
        int number = CmdManager.getInstance().getFileCount(videotype);
        nameList = new ArrayList<>();
        if (number > 0) {
            for (int i = 0; i < number; i++) {
                String videoName = CmdManager.getInstance().getFileName(videotype, i);
                nameList.add(videoName);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.synmoon_file_list_fragment_base, container, false);
        recyclerView = view.findViewById(R.id.id_Headrs_GridView);
        mAdapter = new FileListHeaderGridAdapter(getActivity(), mFileList);
        recyclerView.setAdapter(mAdapter);
        // Grid positions index straight into mFileList, which matches the adapter's list.
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DFLog.d("recyclerView onItemClick mListener ==null "+ (mListener ==null));
                if (mListener != null) {
                    mListener.onListFragmentInteraction(mFileList.get(position));
                }
            }
        });
        recyclerView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                showDeleteFile(mFileList.get(position));
                return true;
            }
        });
        // Must be set before update(), because the task's onPreExecute and onPostExecute call
        // playbackActivity.
        playbackActivity = (PlaybackActivity) getActivity();
        // A view rebuilt over an already filled list reuses it without reloading from the device.
        if (mFileList.size() <= 0) update();
        return view;
    }

    /**
     * Deletion runs only from the OK button; cancel just closes the dialog.
     */
    public void showDeleteFile(FileBean bean) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirm_delete_file)
                .setPositiveButton(R.string.dialog_btn_ok,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteFile(bean);
                            }
                        })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();
    }

    private void deleteFile(FileBean bean) {
        // Runs on the UI thread. Only a true result removes the bean from mFileList and refreshes
        // the grid; a false result keeps the entry and shows the failure toast.
        boolean isDeleted = CmdManager.getInstance().deleteVideo(bean.fileName, bean.fileType);
        if (isDeleted) {
            mFileList.remove(bean);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), R.string.delete_sucess, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here means any attached fragment has a listener, so mListener is null only
        // before attach.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void update() {
        // Each call starts a separate task; nothing cancels an earlier one.
        new UpdateTextTask(getActivity()).execute();
    }

    class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {

        private Context context;

        UpdateTextTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            playbackActivity.showLoadingDialog();
            // Asks the activity to close the loading dialog after 10 seconds if onPostExecute has
            // not dismissed it by then.
            playbackActivity.timeOutCloseLoadingDialog(10 * 1000);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            loadFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Integer m) {
            playbackActivity.dismisLoadingDialog();
            // A notify still runs when nothing loaded, so the grid redraws with the existing
            // entries.
            if (loadedList != null) {
                mFileList.clear();
                mFileList.addAll(loadedList);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(FileBean item);

        void onDelete(FileBean item);

        void onDownLoad(FileBean fileBean);
    }


    /**
     * Arguments are swapped inside Long.compare to sort in descending order. For example, dayTime
     * 1000 against 2000 returns 1, so the 2000 file comes first.
     */
    public static final class ComparatorValues implements Comparator<FileBean> {
        @Override
        public int compare(FileBean f1, FileBean f2) {
            // 按时间倒序
            return Long.compare(f2.dayTime, f1.dayTime);
        }
    }

}
