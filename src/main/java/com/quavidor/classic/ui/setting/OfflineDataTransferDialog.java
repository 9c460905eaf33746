/*
 * Moves the current user's downloaded media files between phone storage and SD card while a dialog
 * shows progress. Building the view loads the downloaded media for the chosen direction and starts
 * a background CopyFile task that copies each file into the target root folder as id_downloadId,
 * advancing the shared transferFileCount. On success the database rows are pointed at the new
 * paths and the old files are deleted; on failure an error message replaces the progress. The
 * confirm button pauses the loop through mPause and asks whether to cancel: yes cancels the task
 * and removes copies already made, no resumes.
 */
package com.quavidor.classic.ui.setting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quavidor.classic.R;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseDialogFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class OfflineDataTransferDialog extends BaseDialogFragment {

	private OfflineMoveType mOfflineMoveType;
	private String mSdCardOfflineRootFolder;
	private String mPhoneOfflineRootFolder;

	public ProgressBar mProgressBar;
	public ClassicTextView mFileTransferPercentage;
	public ClassicTextView mFileTransferError;
	public ClassicTextView clickToConfirm;
	/**
	 * Kept so the cancel confirmation can stop the running copy task.
	 */
	private AsyncTask<String, Integer, Boolean> mCopyFileAsyncTask;
	private ArrayList<MediaModel> mDownloadMediaLists = new ArrayList<>();
	/**
	 * Index of the next file and count of files processed, shared by the background loop, progress
	 * updates and deleteCopedFile; for example after two of five files it is 2, and cancelling
	 * removes the copies of entries 0 and 1.
	 */
	private int transferFileCount = 0;
	/**
	 * Set from the UI thread and polled by the background loop; while true no file is copied.
	 */
	private boolean mPause = false;

	/**
	 * The arguments go into a Bundle under the keys onCreate reads back, so they survive the
	 * fragment being re-created.
	 */
	public OfflineDataTransferDialog newInstance(OfflineMoveType type, String sdCardRootFolder, String phoneRootFolder) {
		OfflineDataTransferDialog dialog = new OfflineDataTransferDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("offline_content_move_type", type);
		bundle.putString("sd_card_root_offline_folder", sdCardRootFolder);
		bundle.putString("phone_root_offline_folder", phoneRootFolder);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.full_Screen_dialog_animation;

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public int getLayoutId() {
		// Returns 0; the layout is inflated directly in onCreateView instead.
		return 0;
	}

	@Override
	public void initViews(Dialog dialog) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments the type and both folders stay null, so neither direction branch
			// in moveOfflineData starts a copy.
			mOfflineMoveType = (OfflineMoveType) getArguments().get("offline_content_move_type");
			mSdCardOfflineRootFolder = getArguments().getString("sd_card_root_offline_folder");
			mPhoneOfflineRootFolder = getArguments().getString("phone_root_offline_folder");
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.offline_data_transfer, container);
		mProgressBar = view.findViewById(R.id.file_transfer_progress);
		mFileTransferPercentage = view.findViewById(R.id.file_transfer_percentage);
		mFileTransferError = view.findViewById(R.id.file_transfer_error);
		clickToConfirm = (ClassicTextView) view.findViewById(R.id.btn_click_to_conform);
		clickToConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pausing first holds the copy loop between files while the user decides.
				pause();
				if (mOfflineMoveType == OfflineMoveType.PHONE_TO_SD) {
					showConformationMessage(getString(R.string.cancel_transfer), getString(R.string.cancel_transfer_conformation_to_sd_card));
				} else {
					showConformationMessage(getString(R.string.cancel_transfer), getString(R.string.cancel_transfer_conformation_to_phone));
				}
			}
		});
		setProgressBarColor();
		// The copy starts as soon as the view exists, so the media list and the task are created
		// here rather than in onCreate.
		moveOfflineData();
		return view;
	}

	private void setProgressBarColor() {
		mProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.contextmenu_bg), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * getOfflinedContent must run first, because CopyFile reads mDownloadMediaLists in
	 * onPreExecute and doInBackground.
	 */
	private void moveOfflineData() {
		getOfflinedContent();
		if (mOfflineMoveType == OfflineMoveType.PHONE_TO_SD) {
			moveOfflinedDataToPhoneToSd();
		} else if (mOfflineMoveType == OfflineMoveType.SD_TO_PHONE) {
			moveOfflinedDataToSdToPhone();
		}
	}

	/**
	 * Loads the offlined media contents based on the selected storage space
	 */
	private void getOfflinedContent() {
		DatabaseHelper helperInstance = DatabaseHelper.getHelperInstance(getActivity());
		ArrayList<MediaModel> downloadedMediaList = helperInstance.getDownloadMediaInfo(ClassicUtil.getUserId(getActivity()));
		// With no downloads the list stays the empty one from the field, so the copy loop ends at
		// once, returns false and the error text is shown.
		if (downloadedMediaList != null && downloadedMediaList.size() > 0) {
			MediaDownloadManager.getInstance();
			mDownloadMediaLists = MediaDownloadManager.getSelectedStorageOfflinedMedia(mOfflineMoveType, downloadedMediaList);
		}
	}

	private void moveOfflinedDataToSdToPhone() {
		mCopyFileAsyncTask = new CopyFile().execute("");
	}

	private void moveOfflinedDataToPhoneToSd() {
		mCopyFileAsyncTask = new CopyFile().execute("");
	}

	private void cancelFileTransferAsyncTask() {
		if (mCopyFileAsyncTask != null) {
			mCopyFileAsyncTask.cancel(true);
		}
	}

	/**
	 * Only the first transferFileCount entries have been processed, so only their target copies
	 * are removed; a null entry ends the loop early.
	 */
	private void deleteCopedFile() {
		for (int i = 0; i < transferFileCount; i++) {
			MediaModel mediaModel = mDownloadMediaLists.get(i);
			if (mediaModel == null) {
				return;
			}
			if (OfflineMoveType.PHONE_TO_SD == mOfflineMoveType) {
				// Builds the same id_downloadId path that doInBackground wrote, so these deletions
				// hit the copies and not the sources.
				deleteFile(mSdCardOfflineRootFolder + "/" + mediaModel.get_id() + "_" + mediaModel.getDownloadId());
			} else {
				deleteFile(mPhoneOfflineRootFolder + "/" + mediaModel.get_id() + "_" + mediaModel.getDownloadId());
			}
		}
	}

	private void showErrorMessage() {
		mFileTransferPercentage.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mFileTransferError.setVisibility(View.VISIBLE);
		if (mOfflineMoveType == OfflineMoveType.PHONE_TO_SD) {
			mFileTransferError.setText(getString(R.string.unable_to_move_sd));
		} else {
			mFileTransferError.setText(getString(R.string.unable_to_move_phone));
		}
	}

	/**
	 * After copy all the file to new storage we will update the database about the new location of the file.
	 */

	private void updateDataBase() {
		// A row is updated only when its copy exists in the target folder; entries skipped for a
		// missing source keep their old location.
		if (mDownloadMediaLists != null && !mDownloadMediaLists.isEmpty()) {
			for (MediaModel mediaModel : mDownloadMediaLists) {
				if (OfflineMoveType.PHONE_TO_SD == mOfflineMoveType) {
					StringBuilder fileStringBuilder = new StringBuilder();
					fileStringBuilder.append(mSdCardOfflineRootFolder + "/" + mediaModel.get_id() + "_" + mediaModel.getDownloadId());
					String sdCardFullPath = fileStringBuilder.toString();
					File writeFile = new File(sdCardFullPath);
					if (writeFile.exists()) {
						DatabaseHelper.getHelperInstance(getActivity()).
								updateMediaStatusAfterMove(mediaModel.get_id(),
										ClassicUtil.getUserId(getActivity()),
										mSdCardOfflineRootFolder, sdCardFullPath,
										"sd_card");
						// The source is deleted only after the database points at the copy.
						deleteFile(mediaModel.getEncryptedMediaPath());
					}
				} else {
					StringBuilder fileStringBuilder = new StringBuilder();
					fileStringBuilder.append(mPhoneOfflineRootFolder + "/" + mediaModel.get_id() + "_" + mediaModel.getDownloadId());
					String phoneFullPath = fileStringBuilder.toString();
					File writeFile = new File(phoneFullPath);
					if (writeFile.exists()) {
						DatabaseHelper.getHelperInstance(getActivity()).
								updateMediaStatusAfterMove(mediaModel.get_id(),
										ClassicUtil.getUserId(getActivity()),
										mPhoneOfflineRootFolder, phoneFullPath,
										"phone");
						deleteFile(mediaModel.getEncryptedMediaPath());
					}
				}
			}
		}

		// Reloads the download manager's offline track list from the new paths, then closes
		// without needing saved state.
		MediaDownloadManager.getInstance().setOfflineTrackList(getActivity());
		dismissAllowingStateLoss();
	}

	/**
	 * Deletes the file at the given path if it exists.
	 */

	private void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns a File for the folder after creating it and any missing parents; callers concatenate
	 * it with a slash, which uses its path string.
	 */
	private File checkFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	private class CopyFile extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDownloadMediaLists != null && !mDownloadMediaLists.isEmpty()) {
				// The maximum equals the file count, so progress can be set straight to
				// transferFileCount.
				mProgressBar.setMax(mDownloadMediaLists.size());
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				boolean copied = false;
				// The loop runs from the current transferFileCount, not from zero.
				while (transferFileCount < mDownloadMediaLists.size()) {

					// While paused nothing is copied, but isCancelled is still checked so a cancel
					// during the pause ends the task.
					if (!mPause) {
						if (isCancelled()) {
							return false;
						}
						MediaModel mediaModel = mDownloadMediaLists.get(transferFileCount);

						// Entries with no source path or a missing source file are skipped but
						// still counted as transferred.
						if (mediaModel != null && !TextUtils.isEmpty(mediaModel.getEncryptedMediaPath())) {

							File readFile = new File(mediaModel.getEncryptedMediaPath());

							if (readFile.exists()) {

								if (OfflineMoveType.PHONE_TO_SD == mOfflineMoveType) {
									File writeFile = new File(checkFile(mSdCardOfflineRootFolder) + "/" + mediaModel.get_id() + "_" + mediaModel.getDownloadId());
									copyDirectory(readFile, writeFile);
								} else {
									File writeFile = new File(checkFile(mPhoneOfflineRootFolder) + "/" + mediaModel.get_id() + "_" + mediaModel.getDownloadId());
									copyDirectory(readFile, writeFile);
								}
							}
						}

						// The counter is advanced before publishing so onProgressUpdate reads the
						// new value; the 500 ms sleep spaces out the updates.
						transferFileCount++;
						publishProgress(transferFileCount);
						Thread.sleep(500);
						// Becomes true after the first processed entry, even one skipped for a
						// missing source.
						copied = true;

					} else if (isCancelled()) {
						return false;
					}
				}
				return copied;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An exception stops the remaining files. onPostExecute then shows the error and leaves
			// the database and the source files as they are.
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (mDownloadMediaLists != null && !mDownloadMediaLists.isEmpty()) {
				if (transferFileCount != 0) {
					// For example 3 of 8 files gives 3 / 8 = 0.375, times 100 is 37.5, cast to
					// 37%.
					int percentage = (int) (((double) (transferFileCount) / (double) mDownloadMediaLists.size()) * 100.0);
					mFileTransferPercentage.setText(percentage + "%");
				}
			}

			if (transferFileCount > 0) {
				mProgressBar.setProgress(transferFileCount);
			}

			// After the last file the cancel button is hidden, as nothing remains to cancel.
			if (transferFileCount == mDownloadMediaLists.size() && getView() != null) {
				getView().findViewById(R.id.btn_click_to_conform).setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean mIsCopied) {
			super.onPostExecute(mIsCopied);
			// A cancelled task does not reach this method, since AsyncTask calls onCancelled
			// instead; false here means an exception or an empty list.
			if (mIsCopied) {
				updateDataBase();
			} else {
				showErrorMessage();
			}
		}
	}

	/**
	 * A directory source only gets its target folder created, without its contents; a file source
	 * is streamed 1 KB at a time after its parent folders exist. An IOException from folder
	 * creation or the streams reaches doInBackground, which then returns false.
	 */
	public void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {

			if (!targetLocation.exists()) {
				if (!targetLocation.mkdirs()) {
					throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
				}
			}
		} else {
			File parentDir = targetLocation.getParentFile();
			if (parentDir != null && !parentDir.exists()) {
				if (!parentDir.mkdirs()) {
					throw new IOException("Cannot create dir " + parentDir.getAbsolutePath());
				}
			}
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);
			// Copy the bits from in stream to out stream
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}

	}


	private void showConformationMessage(String title, String message) {
		mFragmentInteractionListener.showAlert(title, message, getString(R.string.yes), getString(R.string.no),
				new AlertDialogFragment.AlertPositiveActionListener() {
					@Override
					public void onPositiveAction() {
						// Does nothing if the dialog has already gone.
						if (getDialog() != null && getDialog().isShowing()) {
							// When every file has been processed, yes does nothing and the
							// finishing task goes on to update the database.
							if (transferFileCount == mDownloadMediaLists.size()) {
								return;
							}
							// The task is stopped first so no more copies are written, then copies
							// already made are deleted, then the dialog closes.
							cancelFileTransferAsyncTask();
							deleteCopedFile();
							dismiss();
						}
					}
				}, new AlertDialogFragment.AlertNegativeActionListener() {
					@Override
					public void onNegetiveAction() {
						// Clears the pause flag so the background loop carries on with the next
						// file.
						resume();
					}
				}, false);
	}

	public void pause() {
		mPause = true;
	}

	public void resume() {
		mPause = false;
	}

	public enum OfflineMoveType {
		SD_TO_PHONE,
		PHONE_TO_SD
	}
}
