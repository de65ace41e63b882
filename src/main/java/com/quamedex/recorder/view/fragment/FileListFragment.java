/*
 * Shows the recorder's files of one kind (front, rear or locked video, or photos) in a grid with
 * sticky headers, and overlays upload status taken from UpLoadService. onCreate registers a
 * receiver for upload broadcasts and binds the service. onCreateView builds the adapter and, when
 * no list exists yet, starts UpdateTextTask. On a background thread that task fetches file names
 * through CmdManager, parses each name into a FileBean, merges upload state and sorts the list
 * newest first. Later broadcasts patch status text and progress on matching entries in place, and
 * a long press deletes a file on the device after a confirmation dialog.
 */
package com.quamedex.recorder.view.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quamedex.recorder.R;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.bean.LoadUpFileBean;
import com.quamedex.recorder.service.UpLoadService;
import com.quamedex.recorder.view.activity.PlaybackActivityNew;
import com.quamedex.recorder.view.adapter.FileListHeaderGridAdapter;
import com.fvsm.camera.manager.CmdManager;
import com.fvsm.camera.util.LogUtils;
import com.tencent.mars.xlog.DFLog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 文件列表fragment
 */
public class FileListFragment extends Fragment {
    private final String TAG = "FileList";



    /**
     * Created in onCreateView; every change to mFileList is followed by a notify call on this
     * adapter.
     */
    private FileListHeaderGridAdapter mAdapter;
    /**
     * Stays null until onServiceConnected runs, because binding is asynchronous; each use below
     * checks for null first.
     */
    private UpLoadService upLoadService;
    /**
     * Key under which newInstance stores the file-name list.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_TYPE = "VIDEO_TYPE";//私有对象属性类型

    private OnListFragmentInteractionListener mListener;
    private StickyGridHeadersGridView recyclerView;
    /**
     * Null until loaded; loadFiles replaces it on the AsyncTask's background thread, and the UI
     * thread then hands it to the adapter in onPostExecute.
     */
    private List<FileBean> mFileList;
    private List<String> successList = new ArrayList<>();
    PlaybackActivityNew playbackActivity;//视频播放Activity
    /**
     * Selects which CmdManager list loadFiles fetches and is stamped on every FileBean built from
     * a name.
     */
    private int videotype = 0;//公有对象属性类型默认为0（前录）(0：前录，1：加锁文件，3：图片,4:后录)
    /**
     * Raw names from the device; the load methods fetch only while this is null, so any later load
     * reuses the first result.
     */
    private List<String> nameList = null;// 文件列表

    private LoadUpProgressReceiver loadUpProgressReceiver;
    private IntentFilter intentFilter = new IntentFilter();
    private ServiceConnection conn;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FileListFragment() {
    }

    /**
     * Packs the names and the type into the arguments; onCreate reads back only the type.
     */
    @SuppressWarnings("unused")
    public static FileListFragment newInstance(ArrayList<String>
                                                       nameList, int videotype) {
        FileListFragment fragment = new FileListFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_COLUMN_COUNT, nameList);
        args.putInt(ARG_TYPE, videotype);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered and the service bound before any view exists, so broadcasts
        // can arrive while mFileList is still null; the receiver returns early in that case.
        loadUpProgressReceiver = new LoadUpProgressReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("update_fail");
        intentFilter.addAction("update_success");
        intentFilter.addAction("update_progress");
        if (  getActivity()!=null){
            getActivity().registerReceiver(loadUpProgressReceiver, intentFilter);
        }
        // If the first load runs before the connection completes, upLoadService is null and the
        // upload-state merge in loadFiles is skipped for that load.
        bindService();
        if (getArguments() != null) {

            videotype = getArguments().getInt(ARG_TYPE);
        }
    }

    /**
     * 加载列表
     */
    private void loadFiles(int vtype) {

        // Handles types 0, 1, 3 and 4; any other value leaves nameList null, so mFileList becomes
        // null and no sort happens.
        switch (vtype) {
            case 0:
                loadVideoFront();
                break;
            case 1:
                loadVideoLock();
                break;
            case 3:
                loadPhoto();
                break;
            case 4:
                loadVideoAfter();
                break;
        }
        mFileList = nameListToFileList(nameList);

        // Three passes run in order, so a later pass overwrites an earlier one: a name that is
        // both queued and in the success list ends as "已上传" with progress 0.
        if (upLoadService != null) {
            List<LoadUpFileBean> loadUpFileBeans = upLoadService.getLoadUpFileBeanList();
            Log.d(TAG, "loadFiles: ");
            if (mFileList != null && mFileList.size() > 0) {
                for (int i = 0; i < mFileList.size(); i++) {
                    for (int j = 0; j < loadUpFileBeans.size(); j++) {
                        if (loadUpFileBeans.get(j).getName().equals(mFileList.get(i).fileName) ) {
                            // A queued entry with nonzero progress is shown as uploading; with
                            // zero progress it is shown as waiting.
                            if (loadUpFileBeans.get(j).getProgress() != 0) {
                                mFileList.get(i).LoadUpType = "上传中";
                            } else {
                                mFileList.get(i).LoadUpType = "等待上传";
                            }
                            mFileList.get(i).process = loadUpFileBeans.get(j).getProgress();
                        }

                    }

                }

                for (int i = 0; i < mFileList.size(); i++) {

                    if (upLoadService.getFailFileList().contains(mFileList.get(i).fileName)) {
                        mFileList.get(i).LoadUpType = "上传失败";
                        mFileList.get(i).process = 0;
                    }
                }

                for (int i = 0; i < mFileList.size(); i++) {
                    Log.d(TAG, "loadFiles: " + mFileList.get(i).fileName);
                    if (upLoadService.getSuccessFileList().contains(mFileList.get(i).fileName)) {
                        mFileList.get(i).LoadUpType = "已上传";
                        mFileList.get(i).process = 0;
                    }
                }
            }
        }


        // Sorts with ComparatorValues, which puts the newest dayTime first; the adapter's hour
        // headers depend on this order.
        if ( mFileList!=null){
            // 列表根据时间排序
            Collections.sort(mFileList, new ComparatorValues());
        }
    }

    /**
     * Removes the first bean whose fileName matches; a null or empty name is ignored, and the
     * adapter is notified even when nothing matched.
     */
    public void delItem(String fileName) {
        Log.e("delItem",""+fileName);


        if (TextUtils.isEmpty(fileName))return;

        if (mFileList!=null&&mFileList.size()>=1){
            FileBean delFile=null;
            for (FileBean item:mFileList){

                if (item.fileName.equals(fileName)){
                    delFile=item;
                    break;
                }
            }

            if (delFile!=null) {
                mFileList.remove(delFile);
                mAdapter.notifyDataSetChanged();
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends at the end without re-sorting; does nothing until onCreateView has created the
     * adapter.
     */
    public void addItem(FileBean fileBean) {

        if (mAdapter!=null) {
            try {
                mFileList.add(fileBean);
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Fetches from the device only when no names are cached yet.
     */
    private void loadVideoFront() {
        DFLog.d("开始获取前录");
        if (nameList == null) {
            nameList = CmdManager.getInstance().getVideoFront(null);
        } else {
            return;
        }
    }

    private void loadVideoAfter() {
        DFLog.d("开始获取后录");
        if (nameList == null) {
            nameList = CmdManager.getInstance().getVideoAfter(null);
        } else {
            return;
        }
    }

    private void loadPhoto() {
        if (nameList == null) {
            nameList = CmdManager.getInstance().getPhoto(null);
        } else {
            return;
        }

    }

    private void loadVideoLock() {
        if (nameList == null) {
            nameList = CmdManager.getInstance().getVideoLock(null);
        } else {
            return;
        }
    }

    /**
     * 从文件名列表中创建一个FileBean列表
     */
    private List<FileBean> nameListToFileList(List<String> nameList) {
        if (nameList == null) {

            return null;
        }
        FileBean file;
        List<FileBean> fileList = new ArrayList<>();
        for (String name : nameList) {
            file = nameToFileBean(name);

            if (file != null) {
                fileList.add(file);
            } else {
                LogUtils.e("file == null");
            }
        }
        return fileList;
    }

    /**
     * 分割字符串得到FileBean对象
     *
     * @param fileName 文件名
     */
    private FileBean nameToFileBean(String fileName) {
        String strStartTime = null;
        String strOverTime = null;

        FileBean file = new FileBean();
        file.fileName = (fileName);
        file.fileType = videotype;

        // 超级WiFi设备的文件名格式不同，特殊处理
        boolean isBueSky = CmdManager.getInstance().isSupperWifi();
        int startIndex=0;
        if (isBueSky) {
            startIndex=15;
        }

        if (file.fileName.length() < 34&&!isBueSky) {

            initDefautTime(file);

        }  else {
            if (!isBueSky) {
                //先获取开始时间
                strStartTime = fileName.substring(4, 18);
            }

            //再获取结束时间
            strOverTime = fileName.substring(19 -startIndex, 33-startIndex);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date startTime = null, overTime = null;
            try {
                if (!isBueSky){
                    startTime = simpleDateFormat.parse(strStartTime);
                }

                overTime = simpleDateFormat.parse(strOverTime);
            } catch (ParseException e) {
                e.printStackTrace();
                // On a parse failure the bean is still returned, carrying the current time, so it
                // stays in the list; the toast goes through the host activity.
                playbackActivity.showToast(getString(R.string.get_file_time_error)+" "+file.fileName);

                initDefautTime(file);

                return file;
            }

            long stime=-1;
            if (!isBueSky){
                stime= startTime.getTime();
            }
            long otime = overTime.getTime();
            file.dayTime = otime;
            if (!isBueSky) {
                // The millisecond gap between end and start, reduced to seconds.
                file.duration = (int) (otime - stime) / 1000;
            }else {
                try {
                    file.duration = Integer.parseInt(fileName.substring(19, 22));//视频时长
                }catch (NumberFormatException exception){
                    // If the three duration digits are not a number, the same fallback applies:
                    // toast, current time, and the bean is kept.
                    playbackActivity.showToast(getString(R.string.get_file_time_error)+" "+file.fileName);

                    initDefautTime(file);
                    return file;
                }
            }
        }
        if (file.fileType != videotype) {
            return null;
        }
        return file;
    }

    /**
     * Fills the date fields from the current clock, each read from a fresh Calendar. Month is
     * zero-based, as Calendar.MONTH is. dayTime becomes now, so such files sort to the top.
     */
    private void initDefautTime(FileBean file){
        //获取默认时间
        file.year=Calendar.getInstance().get(Calendar.YEAR);
        file.month=Calendar.getInstance().get(Calendar.MONTH);
        file.day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        file.hour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        file.minute=Calendar.getInstance().get(Calendar.MINUTE);
        file.sencond=Calendar.getInstance().get(Calendar.SECOND);
        file.dayTime= Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The connection is kept in conn so onDestroy can unbind with the same object; the binder is
     * cast to LoadUpBinder to reach the service instance.
     */
    private void bindService() {
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected: ");
                // 返回一个LoadUpService对象
                UpLoadService.LoadUpBinder loadUpBinder = (UpLoadService.LoadUpBinder) service;
                upLoadService = loadUpBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (  getActivity()!=null){
            Intent intent = new Intent(getActivity(), UpLoadService.class);
            getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.synmoon_file_list_fragment_base, container, false);

        // Set the adapter
        recyclerView = (StickyGridHeadersGridView) view.findViewById(R.id.id_Headrs_GridView);
        // mFileList may still be null here; the list is supplied again through setList below and
        // in onPostExecute.
        mAdapter = new FileListHeaderGridAdapter(getActivity(), mFileList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DFLog.d("recyclerView onItemClick mListener ==null "+(mListener==null));
                if (null != mListener) {
                    // Passes the bean at the clicked grid position to the host activity.
                    mListener.onListFragmentInteraction(mFileList.get(position));
                }
            }
        });

        recyclerView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long press opens a confirmation dialog, and only its OK button deletes the
                // file.
                showDeleteFile(mFileList.get(position));
                return true;
            }
        });

        // The host is cast to PlaybackActivityNew; the loading dialog and the parse-error toasts
        // use it.
        playbackActivity = (PlaybackActivityNew) getActivity();


        // On the first creation an empty list gives the adapter something to show while the async
        // load runs. When the view is recreated, the list already loaded is reused and no new load
        // starts.
        if (mFileList == null) {

            mFileList = new ArrayList<>();
            update();
        }

        if (  mFileList!=null){

            for (int i = 0; i < mFileList.size(); i++) {

                // The list may already be loaded (the load runs on its own thread) before the
                // upload service has connected.
                if (upLoadService != null && upLoadService.getSuccessFileList().contains(mFileList.get(i).fileName)) {
                    mFileList.get(i).LoadUpType = "已上传";
                }
            }

            // Re-applies the list so the adapter shows the success marks set just above.
            mAdapter.setList(mFileList);
            mAdapter.notifyDataSetChanged();
        }


        return view;
    }

    public void showDeleteFile(final FileBean fileBean) {

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirm_delete_file)
                .setPositiveButton(R.string.dialog_btn_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteFile(fileBean);
                            }
                        })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .show();
    }

    /**
     * Rear recordings (type 4) are sent to deleteVideo as type 0, and other types pass through
     * unchanged. The bean leaves the list only when the device reports success.
     */
    private void deleteFile(FileBean fileBean) {

        int videoType = 0;
        if (fileBean.fileType == 0 || fileBean.fileType == 4) {
            videoType = 0;
        } else {
            videoType = fileBean.fileType;
        }
        boolean isSuccess = CmdManager.getInstance().deleteVideo(fileBean.fileName, videoType);
        if (isSuccess) {
            mFileList.remove(fileBean);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), R.string.delete_sucess, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the listener from the host again, in case it is only reachable after the activity
        // is created.
        if (getActivity() instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the listener, otherwise attaching throws.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and unbinds only while still attached, since getActivity() is needed for
        // both calls.
        if (  getActivity()!=null){
            getActivity().unregisterReceiver(loadUpProgressReceiver);
            getActivity().unbindService(conn);//解除绑定服务
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 更新文件列表
     */
    private void update() {
        // Each call starts a new task; the load itself runs off the UI thread.
        new UpdateTextTask(getActivity()).execute();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(FileBean FileBean);

        void onDownLoad(FileBean FileBean);

        void onDelete(FileBean FileBean);
    }

    /**
     * 更新文件列表
     */
    class UpdateTextTask extends AsyncTask<Void, Integer, Integer> {
        private Context context;

        UpdateTextTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            if (!playbackActivity.isFinishing()) {
                playbackActivity.showLoadingDialog();
                // Closes the dialog after 10 × 1000 ms = 10 s, even if loading has not finished.
                playbackActivity.timeOutCloseLoadingDialog(10 * 1000);
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            loadFiles(videotype);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is touched only while the activity is alive, but the adapter is refreshed
            // in both cases.
            if (!playbackActivity.isFinishing()) {
                playbackActivity.dismisLoadingDialog();
            }
            mAdapter.setList(mFileList);
            mAdapter.notifyDataSetChanged();
            DFLog.d("刷新列表");

        }
    }

    /**
     * 比较器
     */
    public static final class ComparatorValues implements Comparator<FileBean> {

        @Override
        public int compare(FileBean o1, FileBean o2) {
            //用时间比较大小
            return Long.compare(o2.dayTime, o1.dayTime);
        }

    }

    /**
     * Each action re-reads the service's lists and updates the matching beans. Progress updates
     * redraw only visible cells, while fail and success updates refresh the whole adapter.
     */
    class LoadUpProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            Log.d(TAG, "actionName: " + actionName);
            if (actionName.equals("update_progress")) {
                // A broadcast that arrives before the service connects or before the list exists
                // is dropped.
                if (upLoadService == null) return;

                List<LoadUpFileBean> loadUpFileBeans = upLoadService.getLoadUpFileBeanList();
                if (mFileList == null) return;
                // 遍历上传中列表
                for (int i = 0; i < mFileList.size(); i++) {
                    for (int j = 0; j < loadUpFileBeans.size(); j++) {
                        if (loadUpFileBeans.get(j).getName().equals(mFileList.get(i).fileName)) {
                            if (loadUpFileBeans.get(j).getProgress() != 0) {
                                mFileList.get(i).LoadUpType = "上传中";
                            } else {
                                mFileList.get(i).LoadUpType = "等待上传";
                            }
                            mFileList.get(i).process = loadUpFileBeans.get(j).getProgress();


                            // Counts the distinct hour buckets (dayTime/1000/3600) among items 0
                            // to i. The code counts one grid position per header, so the item's
                            // grid position is i plus that count. With items 0 and 1 in one hour
                            // and item 2 in the next, i=2 gives 2 headers and position 4.
                            List<Long> headerSets = new ArrayList<>();
                            for (int k = 0; k <= i; k++) {
                                if (!headerSets.contains(mFileList.get(k).dayTime / 1000 / 3600)) {
                                    headerSets.add(mFileList.get(k).dayTime / 1000 / 3600);
                                }
                            }

                            int firstPosition = i + headerSets.size();//真实位置
                            int lastPosition = recyclerView.getLastVisiblePosition();//可视区域最后一个位置
                            int firstVisiblePosition=recyclerView.getFirstVisiblePosition();
                            // Only a visible cell is redrawn; getView rebinds item i into the
                            // existing child view, so the progress updates without a full notify.
                            if (firstPosition >= firstVisiblePosition && firstPosition <= lastPosition) {
                                View v = recyclerView.getChildAt(firstPosition - firstVisiblePosition);
                                mAdapter.getView(i,v,recyclerView);
                            }


                        }
                    }

                }
            }

            // Marks every listed failed file and resets its progress; notifyDataSetInvalidated
            // makes the grid rebuild its views.
            if (actionName.equals("update_fail")) {

                if (upLoadService == null) return;

                Log.d(TAG, "onReceive: update_fail1");

                if (mFileList == null) return;
                // 遍历失败列表
                for (int i = 0; i < mFileList.size(); i++) {

                    if (upLoadService.getFailFileList().contains(mFileList.get(i).fileName)) {
                        mFileList.get(i).LoadUpType = "上传失败";
                        mFileList.get(i).process = 0;
                    }
                }
                mAdapter.setList(mFileList);
                mAdapter.notifyDataSetInvalidated();
            }

            // Marks files the service reports as uploaded and clears their progress before
            // refreshing the grid.
            if (actionName.equals("update_success")) {
                if (upLoadService == null) return;

                if (mFileList == null) return;

                for (int i = 0; i < mFileList.size(); i++) {

                    if (upLoadService.getSuccessFileList().contains(mFileList.get(i).fileName)) {
                        mFileList.get(i).LoadUpType = "已上传";
                        mFileList.get(i).process = 0;
                    }

                }
                mAdapter.setList(mFileList);
                mAdapter.notifyDataSetChanged();

            }
        }
    }
}
