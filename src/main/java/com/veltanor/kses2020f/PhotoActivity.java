/*
 * Shows a grid of photos fetched from a voting server, lets the user like or unlike each one, and
 * uploads new pictures taken with the camera or picked from the gallery. Every list fetch and
 * every upload reply is posted to the handler, which clears the adapter and refills it from a JSON
 * array, so the grid shows the last server reply. A camera capture is written to a FileProvider
 * URI kept in mCurrentPhotoPath, which is saved across recreation so onActivityResult can read the
 * picture back. Uploaded images are scaled to at most 700 pixels wide, rotated by their EXIF
 * orientation on API 24 and later, then sent as Base64 PNG. The adapter keeps parallel lists
 * aligned by index and hands them to PhotoViewActivity when a cell is tapped.
 */
package com.veltanor.kses2020f;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.kses2019s.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles its own clicks: every clickable view in the layout registers this activity as listener
 * and onClick dispatches on the view id.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	/**
	 * The tab labels and underline bars below are recoloured together in onClick so that exactly
	 * one tab looks selected; pic_layout is the camera/album chooser panel opened by add.
	 */
	LinearLayout top;
	GridView gridView;
	GridAdapter gridAdapter;
	TextView menu1, menu2, menu3;
	LinearLayout menu_line1, menu_line2, menu_line3, pic_layout, add;
	TextView cam, album, cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture URI when the activity was destroyed while the camera app was in
		// front; without it the CAP_PICTURE branch of onActivityResult would read a null URI.
		if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
		setContentView(R.layout.fall2019_activity_photo);

		((LinearLayout)findViewById(R.id.side_menu)).setOnClickListener(this);
		((ImageView)findViewById(R.id.back)).setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridview);
		// Passing 0 turns off the window's enter and exit animations.
		getWindow().setWindowAnimations(0);

		menu1 = (TextView)findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		menu2 = (TextView)findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		menu3 = (TextView)findViewById(R.id.menu3);
		menu3.setOnClickListener(this);

		menu_line1 = (LinearLayout)findViewById(R.id.menu_line1);
		menu_line1.setOnClickListener(this);
		menu_line2 = (LinearLayout)findViewById(R.id.menu_line2);
		menu_line2.setOnClickListener(this);
		menu_line3 = (LinearLayout)findViewById(R.id.menu_line3);
		menu_line3.setOnClickListener(this);
		pic_layout = (LinearLayout)findViewById(R.id.pic_layout);
		pic_layout.setOnClickListener(this);

		add = (LinearLayout)findViewById(R.id.add);
		add.setOnClickListener(this);
		cam = (TextView)findViewById(R.id.cam);
		cam.setOnClickListener(this);
		album = (TextView)findViewById(R.id.album);
		album.setOnClickListener(this);
		cancel = (TextView)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		top = (LinearLayout)findViewById(R.id.fall2019_photo_top);
		top.setOnClickListener(this);

		// The adapter starts empty; onResume fills it from the server.
		gridAdapter = new GridAdapter(PhotoActivity.this);




		gridView.setAdapter(gridAdapter);

		// Starts with the first tab highlighted and the add button visible, before any tab has
		// been clicked.
		menu1.setTextColor(Color.parseColor("#2e1757"));
		menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));
		add.setVisibility(View.VISIBLE);
	}

	boolean check = false;
	@Override
	public void onResume() {
		super.onResume();
		// Empties the grid right away, so stale cells are not shown while the request is in
		// flight.
		gridAdapter.reset();
		gridAdapter.notifyDataSetChanged();
		new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				// The reply is wrapped in a what=1 message and handed to handle, which does all
				// parsing and adapter updates.
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 1;
				handle.sendMessage(msg);
			}
		}).execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"), new HttpParam("code", Global.CODE),
				new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
	}



	/**
	 * Created during activity construction, so it is bound to the main thread's looper and its
	 * adapter changes run on the UI thread.
	 */
	public final Handler handle = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				// Clears before parsing, so the reply replaces the list rather than appending; an
				// upload reply sent here also replaces the grid.
				gridAdapter.reset();

				try {
					JSONArray jsonArray = new JSONArray((String) message.obj);
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element must carry sid, url, cnt, deviceid and myfav; cnt and myfav
						// are read as ints.
						gridAdapter.add(new Photo(jsonArray.getJSONObject(i).getString("sid"), jsonArray.getJSONObject(i).getString("url"), jsonArray.getJSONObject(i).getInt("cnt"), jsonArray.getJSONObject(i).getString("deviceid"), jsonArray.getJSONObject(i).getInt("myfav")));
					}
				} catch (JSONException e) {
					// On malformed JSON the rows parsed before the failure stay in the adapter; a
					// non-array reply leaves the grid empty.
					e.printStackTrace();
				}
				// Called even after a parse error, so the grid redraws with whatever was added.
				gridAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Content URI of the file the camera, or the crop activity, is asked to write into; read back
	 * in onActivityResult and saved in onSaveInstanceState.
	 */
	Uri mCurrentPhotoPath;
	@Override
	public void onClick(View view) {
		// Built on every click, but only the three tab cases run it; its reply refills the grid
		// via handle.
		HttpAsyncTask httpAsyncTask2 = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 1;
				Log.d("PhotoLog", result);
				handle.sendMessage(msg);
			}
		});

		Intent intent = null;
		switch (view.getId()) {
			case R.id.add:
				pic_layout.setVisibility(View.VISIBLE);
				break;
			case R.id.cancel:
				pic_layout.setVisibility(View.GONE);
				break;
			case R.id.album:
				Intent i_picLoad = new Intent(Intent.ACTION_PICK);
				i_picLoad.setType("vnd.android.cursor.dir/image");
				startActivityForResult(i_picLoad, SELECT_ALBUM);
				break;
			case R.id.cam:
				// The camera app writes the full-size image to the EXTRA_OUTPUT URI instead of
				// returning a thumbnail in the result intent.
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = null;
				try {
					photoFile = createImageFile();
				}catch(IOException e){
					// On a file error the activity closes; photoFile stays null, so the capture is
					// never started.
					Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
					finish();
				}
				if(photoFile != null) {
					// The FileProvider authority must match the provider declared for the app, or
					// getUriForFile throws IllegalArgumentException.
					mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.kses2019s.provider", photoFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
					startActivityForResult(intent, CAP_PICTURE);
				}
				break;
			case R.id.fall2019_photo_top:
				intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP reuses an existing MainActivity in the back stack and finishes the
				// activities above it, including this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.side_menu:
				intent = new Intent(this, SideMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.menu1:
				menu1.setTextColor(Color.parseColor("#2e1757"));
				menu_line1.setBackgroundColor(Color.parseColor("#2e1757"));

				menu2.setTextColor(Color.parseColor("#282828"));
				menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
				menu3.setTextColor(Color.parseColor("#282828"));
				menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
				// Only the third tab shows the add button; the first two hide it.
				add.setVisibility(View.GONE);
				// Sends the same URL, device id and code for every tab, so the grid content does
				// not depend on which tab was chosen.
				httpAsyncTask2.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
						new HttpParam("deviceid", "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)),
						new HttpParam("code", Global.CODE));
				break;
			case R.id.menu2:
				menu1.setTextColor(Color.parseColor("#282828"));
				menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
				menu2.setTextColor(Color.parseColor("#2e1757"));
				menu_line2.setBackgroundColor(Color.parseColor("#2e1757"));
				menu3.setTextColor(Color.parseColor("#282828"));
				menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
				add.setVisibility(View.GONE);
				httpAsyncTask2.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
						new HttpParam("deviceid", "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)),
						new HttpParam("code", Global.CODE));
				break;
			case R.id.menu3:
				menu1.setTextColor(Color.parseColor("#282828"));
				menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
				menu2.setTextColor(Color.parseColor("#282828"));
				menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
				menu3.setTextColor(Color.parseColor("#2e1757"));
				menu_line3.setBackgroundColor(Color.parseColor("#2e1757"));
				add.setVisibility(View.VISIBLE);
				httpAsyncTask2.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/get_photo.php"),
						new HttpParam("deviceid", "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)),
						new HttpParam("code", Global.CODE));
				break;
			case R.id.back:
				finish();
				break;
		}
	}

	String path_url;
	/**
	 * The prefix holds only the time of day, for example 14:30:05 gives KSES_143005_.
	 * createTempFile inserts a generated number before .jpg, so the returned file's name is not
	 * the one stored in path_url.
	 */
	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
		String imageFileName = "KSES_" + timeStamp + "_";
		File dir = new File(Environment.getExternalStorageDirectory() + "/KSES/");
		if( !dir.exists() ) {
			// mkdirs can fail without throwing; createTempFile then throws IOException, which
			// callers turn into a toast.
			dir.mkdirs();
		}
		File storageDir = dir;
		path_url = Environment.getExternalStorageDirectory() + "/KSES/" + imageFileName + ".jpg";
		return File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);
	}

	/**
	 * Rotates around the bitmap's centre and returns the result; when a new bitmap is made, the
	 * input is recycled, so callers must use only the returned reference. A degrees value of 0 or
	 * a null bitmap returns the input as is.
	 */
	public Bitmap rotate(Bitmap bitmap, int degrees) {
		if(degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				// The filter flag smooths the rotated pixels; for 90 or 270 degrees width and
				// height swap in the new bitmap.
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if(bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			} catch(OutOfMemoryError ex) {
				// keep the unrotated bitmap when memory runs out
			}
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as a JPEG at full quality to path; a missing directory or failed close is
	 * silently ignored, so the caller gets no signal that nothing was written.
	 */
	public void saveExifFile(Bitmap bitmap, String path) {
		FileOutputStream outStream = null;
		try {
			File file = new File(path);
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream); //100 means no compression, the lower you go, the stronger the compression
		} catch (FileNotFoundException e) {
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	static final int SELECT_ALBUM = 100;
	static final int CAP_PICTURE = 101;
	static final int CROP_PICTURE = 102;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; a null URI is stored as null.
		outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == SELECT_ALBUM) {
			if (resultCode == Activity.RESULT_OK) {
				// Hides the chooser panel before decoding, which can take a while for large
				// images.
				pic_layout.setVisibility(View.GONE);

				// 선택한 이미지에서 비트맵 생성
				Uri uri = intent.getData();
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					if (bitmap.getWidth() > 700) {
						// Keeps the aspect ratio with integer maths: a 1400x1050 image becomes 700
						// by 1050*700/1400 = 525. Images 700 pixels wide or less are left as they
						// are.
						bitmap = Bitmap.createScaledBitmap(bitmap, 700, bitmap.getHeight() * 700 / bitmap.getWidth(), true);
					}

					// A second stream is opened because getBitmap consumed its own; the EXIF block
					// is read from the raw file, not from the decoded bitmap.
					InputStream in = getContentResolver().openInputStream(uri);
					try {
						// The ExifInterface constructor taking an InputStream exists only from API
						// 24, so older devices upload the image unrotated.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							ExifInterface exif = new ExifInterface(in);
							bitmap = rotate(bitmap, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
						}
					} finally {
						in.close();
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect here.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					// NO_WRAP keeps the Base64 text on one line with no newline characters, sent
					// as the img form field.
					String fileStr = Base64.encodeToString(byteArray, Base64.NO_WRAP);

					HttpAsyncTask httpAsyncTask2 = new HttpAsyncTask(this, new HttpInterface() {
						@Override
						public void onResult(String result) {
							Message msg = Message.obtain();
							msg.obj = result;
							msg.what = 1;
							// The toast is shown for any reply, and the reply itself is then
							// parsed by handle as the new photo list.
							Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
							Log.d("PhotoLog", result);
							handle.sendMessage(msg);
						}
					});

					httpAsyncTask2.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/photo_upload.php"), new HttpParam("img", fileStr), new HttpParam("code", Global.CODE),
							new HttpParam("deviceid", "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == CAP_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				pic_layout.setVisibility(View.GONE);
				try {
					// Depends on mCurrentPhotoPath having been set by the camera case or restored
					// from saved state before this result arrives.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);
					if(bitmap.getWidth() > 700) {
						bitmap = Bitmap.createScaledBitmap(bitmap, 700, bitmap.getHeight() * 700 / bitmap.getWidth(), true );
					}

					// Logs the path part of the content URI, not a file system path.
					Log.d("PhotoLog", mCurrentPhotoPath.getPath());
					InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							ExifInterface exif = new ExifInterface(in);
							bitmap = rotate(bitmap, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
						}
					} finally {
						in.close();
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					String fileStr = Base64.encodeToString(byteArray, Base64.NO_WRAP);

					HttpAsyncTask httpAsyncTask2 = new HttpAsyncTask(this, new HttpInterface() {
						@Override
						public void onResult(String result) {
							Message msg = Message.obtain();
							msg.obj = result;
							msg.what = 1;
							Toast.makeText(PhotoActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
							Log.d("PhotoLog", result);
							handle.sendMessage(msg);
						}
					});

					httpAsyncTask2.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/photo_upload.php"), new HttpParam("img", fileStr), new HttpParam("code", Global.CODE),
							new HttpParam("deviceid", "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Sends the image at mCurrentPhotoPath to the first activity that handles the crop action,
	 * asking for a 4:3 crop written to a new file.
	 */
	public void cropImage() {
		// Grants read and write on the source URI to the camera package ahead of resolving, in
		// addition to the grant for the resolved package further down.
		this.grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent intent = new Intent("com.android.camera.action.CROP");
		// The data is set from the current URI before mCurrentPhotoPath is replaced below, so the
		// crop reads the old photo and writes to the new file.
		intent.setDataAndType(mCurrentPhotoPath, "image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();
		// No installed activity handles the crop action, so the user is told it was cancelled.
		if (size == 0) {
			Toast.makeText(this, "취소 되었습니다.", Toast.LENGTH_SHORT).show();
			return;
		} else {
			this.grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Toast.makeText(this, "용량이 큰 사진의 경우 시간이 오래 걸릴 수 있습니다.", Toast.LENGTH_SHORT).show();

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 3);
			intent.putExtra("scale", true);
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "이미지 처리 오류! 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				return;
			}
			File storageDir = new File(Environment.getExternalStorageDirectory() + "/KSES/");
			// Rebuilds the path from the directory and the generated name, which yields the same
			// file createImageFile returned; this URI becomes both the crop output and the value
			// read back later.
			mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.kses2019s.provider", new File(storageDir.toString(), photoFile.getName()));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);// 크롭한 이미지를 해당 경로에 저장
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 결과 파일의 형식 지정



			// Copies the fully built intent and targets it explicitly at the first resolved
			// activity, so no chooser is shown.
			Intent i = new Intent(intent);
			ResolveInfo res = list.get(0);


			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			// The output URI is new, so the crop activity needs its own grant for it; the earlier
			// grant covered only the source.
			this.grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			startActivityForResult(i, CROP_PICTURE);
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees; flipped and transposed orientations,
	 * normal and unknown values all give 0.
	 */
	public int exifOrientationToDegrees(int exifOrientation)
	{
		int rotationDegree = 0;

		if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			rotationDegree = 90;
		} else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			rotationDegree = 180;
		} else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			rotationDegree = 270;
		}
		return rotationDegree;
	}

	/**
	 * Holds the grid rows in list and mirrors each field into its own list at the same index; add
	 * and reset keep every list the same length, which the viewer intent relies on.
	 */
	private class GridAdapter extends BaseAdapter {

		ArrayList<Photo> list = new ArrayList<Photo>();
		/**
		 * These lists are what PhotoViewActivity receives, indexed by the tapped position.
		 */
		ArrayList<String> imageList = new ArrayList<>();
		ArrayList<String> deviceList = new ArrayList<>();
		ArrayList<String> sidList = new ArrayList<>();
		ArrayList<Integer> cntList = new ArrayList<>();
		ArrayList<Integer> myfavList = new ArrayList<>();
		private final LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void add(Photo ob) {
			list.add(ob);
			imageList.add(ob.url);
			deviceList.add(ob.deviceid);
			sidList.add(ob.sid);
			cntList.add(ob.cnt);
			myfavList.add(ob.myfav);
		}

		public void reset() {
			list.clear();
			imageList.clear();
			deviceList.clear();
			sidList.clear();
			cntList.clear();
			myfavList.clear();
		}

		/** Keeps a heart's new state and the server's count, for the grid and the viewer. */
		void setFavor(Photo photo, int myfav, String cnt) {
			photo.myfav = myfav;
			photo.cnt = Integer.parseInt(cnt);
			int i = sidList.indexOf(photo.sid);
			if (i < 0) return;
			myfavList.set(i, myfav);
			cntList.set(i, photo.cnt);
		}

		@Override
		public int getCount() {
			// The grid size; the parallel lists always have the same count.
			return list.size();
		}

		@Override
		public Photo getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Positions double as ids, so ids change whenever the list is reloaded.
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			// A new row view is inflated on every call, so the listeners below are bound to this
			// position and row.
			final View v = inflater.inflate(R.layout.photo_gridview, viewGroup, false);
			Photo ob = getItem(position);

			final ImageView photo = (ImageView)v.findViewById(R.id.photo);
			final TextView heart_off = (TextView)v.findViewById(R.id.heart_off);
			final TextView heart_on = (TextView)v.findViewById(R.id.heart_on);
			final TextView fav_cnt = (TextView)v.findViewById(R.id.fav_cnt);
			// Shows the count stored at this position, which setFavor keeps current after each
			// like or unlike.
			fav_cnt.setText(getItem(position).cnt + "");
			heart_off.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final HttpAsyncTask httpAsyncTask2 = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
						// Captured when the heart is tapped, so the reply updates the photo that
						// was tapped.
						Photo photo = getItem(position);
						@Override
						public void onResult(String result) {
							// An empty reply leaves the heart and count unchanged.
							if (result.isEmpty()) return;
							setFavor(photo, 1, result);
							heart_on.setVisibility(View.VISIBLE);
							heart_off.setVisibility(View.GONE);
							// The reply is the new like count, for example "12", shown as is and
							// stored by setFavor as 12.
							fav_cnt.setText(result);
						}
					});

					// val 1 records a like for this device and photo sid; the heart_on handler
					// sends 0 to remove it.
					httpAsyncTask2.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid),
							new HttpParam("deviceid", "" +
									Settings.Secure.getString(PhotoActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "1"));
				}
			});

			heart_on.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final HttpAsyncTask httpAsyncTask2 = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
						Photo photo = getItem(position);
						@Override
						public void onResult(String result) {
							if (result.isEmpty()) return;
							setFavor(photo, 0, result);
							heart_on.setVisibility(View.GONE);
							heart_off.setVisibility(View.VISIBLE);
							fav_cnt.setText(result);
						}
					});

					httpAsyncTask2.execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid),
							new HttpParam("deviceid", "" +
									Settings.Secure.getString(PhotoActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "0"));
				}
			});

			// A positive myfav shows the filled heart; zero or less shows the empty one.
			if(getItem(position).myfav > 0) {
				heart_off.setVisibility(View.GONE);
			}
			else{
				heart_on.setVisibility(View.GONE);
			}
			// SOURCE caches the downloaded original on disk; thumbnail(0.1f) shows a
			// one-tenth-size version first, and centerCrop fills the square cell.
			Glide.with(PhotoActivity.this).load("http://photo-server.example/voting/upload/photo/"+ ob.url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).centerCrop().into(photo);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
					intent.putExtra("url", getItem(position).url);
					intent.putExtra("position", position);
					// The ArrayLists are passed as Serializable extras, so the viewer gets copies
					// taken at tap time.
					intent.putExtra("array", imageList);
					intent.putExtra("device", deviceList);
					intent.putExtra("sidList", sidList);
					intent.putExtra("cntList", cntList);
					intent.putExtra("myfavList", myfavList);
					startActivity(intent);
				}
			});
			return v;
		}
	}

	/**
	 * One grid row as parsed from the server; cnt and myfav are changed in place by setFavor after
	 * a like or unlike.
	 */
	public class Photo {
		public String url;
		public int cnt;
		public String sid;
		public String deviceid;
		public int myfav;

		public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
			this.sid = sid;
			this.url = url;
			this.cnt = cnt;
			this.deviceid = deviceid;
			this.myfav = myfav;
		}
	}
}
