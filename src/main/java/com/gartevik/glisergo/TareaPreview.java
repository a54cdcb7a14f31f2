/*
 * Shows a read-only preview of one task passed in through CommonUtils.sharedValue, filling a
 * receipt layout with the task state, signature, client, vendor and date. The user can share the
 * preview as an image or print it over Bluetooth. Sharing and printing both render the receipt
 * view through captureView and reuse that one cached bitmap. Printing runs in PrintTask after
 * onActivityResult takes the socket from BTDeviceList, and toPrinterBytes turns the bitmap into
 * raster rows for the printer. The socket and its output stream are static and are closed in
 * onDestroy.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import adaptadores.UiHelpers;
import adaptadores.StringViewUtils;
import app.async.TourRunner;
import androidx.core.app.ActivityCompat;
import config.CommonUtils;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import androidx.core.content.ContextCompat;
import helper.AppDatabase;
import helper.BTDeviceList;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;
import intents.IntentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TareaPreview extends AppCompatActivity {

	public boolean share;
	public boolean find;
	/**
	 * Static, so the socket opened for printing is shared by every instance of this activity until
	 * onDestroy closes it and sets it to null.
	 */
	public static BluetoothSocket socket = null;
	/**
	 * Set in PrintTask.doInBackground from the socket's stream; onDestroy closes it only while
	 * socket is still non-null.
	 */
	public static OutputStream outputStream = null;
	public Resources resources;
	public ZoomLayout zoomLayout;
	public ZoomLayout contentLayout;
	public RelativeLayout previewLayout;
	public static final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public TareasModel taskModel;
	public UsuarioModel usuario;
	public Toolbar toolbar;
	/**
	 * Cached render of the receipt; once set, captureView returns it without redrawing, so later
	 * changes to the view do not appear in shared or printed output.
	 */
	public Bitmap previewBitmap;

	/**
	 * Draws the view into an ARGB_8888 bitmap of the view's size, on the first call only.
	 * Bitmap.createBitmap throws if the view has zero width or height, so this must run after
	 * layout.
	 */
	public Bitmap captureView(View view) {
		if(previewBitmap == null) {
			previewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(previewBitmap));
		}
		return previewBitmap;
	}

	@Override
	public void onActivityResult(int requestCode,
		int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Print path: a socket must already be stored in BTDeviceList.socket; without one, or on
		// any exception, only a toast is shown.
		if(requestCode == 8960 && resultCode == RESULT_OK) {
			try {
				socket = BTDeviceList.socket;
				if(socket != null) {
					new PrintTask().execute();
				}
				else {
					Toast.makeText(
						getApplicationContext(),
						"No se puedo enviar el reporte",
						Toast.LENGTH_LONG
					).show();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(
					getApplicationContext(),
					"No se puedo enviar el reporte",
					Toast.LENGTH_LONG
				).show();
			}
		}
		else if(requestCode == 1987) {
			HelperApp.openHome(
				this,
				HelperApp.getScreenType(this, usuario),
				"",
				usuario
			);
		}
	}

	@Override public void onCreate(final Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);

		if(!getResources().getBoolean(R.bool.isTablet)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		findViewById(R.id.content).setVisibility(View.GONE);
		contentLayout = findViewById(R.id.content2);
		contentLayout.setVisibility(View.VISIBLE);
		// Precondition: CommonUtils.sharedValue must hold a TareasModel before this activity
		// starts, or the cast and the usuariomodel read below fail.
		taskModel = (TareasModel) CommonUtils.sharedValue;
		// Without extras, sharing is allowed and the next-task menu item stays hidden.
		share = intent.getBooleanExtra("share", true);
		find = intent.getBooleanExtra("find", false);
		usuario = taskModel.usuariomodel;

		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Asks for both storage permissions when write access is missing; the layout is filled
		// without waiting for the answer.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, permissions, 1);
		}

		previewLayout = contentLayout.findViewById(R.id.idPreviewRecibo);
		// The receipt's parent must be a ZoomLayout, or this cast throws ClassCastException.
		zoomLayout = (ZoomLayout) previewLayout.getParent();

		ImageView logoIv = contentLayout.findViewById(R.id.logo);
		StringBuilder builder = new StringBuilder();
		Drawable logoDrawable = HelperApp.getLogoDrawable(
			this,
			"add_logo_",
			StringViewUtils.appendUserCode(usuario, builder, "_logo.jpg"),
			usuario.getPermisos().codigoempresa);
		logoIv.setImageDrawable(logoDrawable);
		TextView previewTitle = contentLayout.findViewById(R.id.title);
		TextView previewClient = contentLayout.findViewById(R.id.preview_cliente);
		TextView previewCuit = contentLayout.findViewById(R.id.preview_cuit);
		TextView previewAddress = contentLayout.findViewById(R.id.preview_domicilio);
		TextView previewDate = contentLayout.findViewById(R.id.preview_fecha);
		TextView previewIva = contentLayout.findViewById(R.id.preview_iva);
		TextView previewCityZipcode = contentLayout.findViewById(R.id.preview_localidad);
		LinearLayout vendorLayout = contentLayout.findViewById(R.id.li_vendedor);
		TextView previewBranch = contentLayout.findViewById(R.id.preview_empresa);
		TextView informacionTv = contentLayout.findViewById(R.id.informacion);
		TextView detailHeader = contentLayout.findViewById(R.id.detalle);
		TextView taskStateTv = contentLayout.findViewById(R.id.estado);
		ImageView firma = contentLayout.findViewById(R.id.imgFirma);
		TextView observacionFirmaTv = contentLayout.findViewById(R.id.tvObservacionFirma);

		previewTitle.setText("TAREA " + taskModel.getNumero());

		AppDatabase db = AppDatabase.getInstance(this);
		Object[] listas = db.getEstadosTarea(usuario.getPermisos().codigoempresa);
		// The second element of the array returned for the company holds the state list that turns
		// the state code into a name.
		ArrayList taskStates = (ArrayList) listas[1];

		// Builds HTML with a bold label for each non-empty field, each followed by a blank line;
		// the message is added only when it contains "correctamente".
		String estado = "";
		if(taskModel.getEstado().length() > 0) estado += "<b>ESTADO:</b> " + HelperApp.getEstadoNombre(taskModel.getEstado(), taskStates) + "<br><br>";
		if(taskModel.getDetalle().length() > 0) estado = StringViewUtils.newBuilderPair(estado, "<b>DETALLE:</b> ").append(taskModel.getDetalle()).append("<br><br>").toString();
		if(taskModel.getObservacion().length() > 0) estado = StringViewUtils.newBuilderPair(estado, "<b>OBSERVACI\u00d3N:</b> ").append(taskModel.getObservacion()).append("<br><br>").toString();
		if(taskModel.getMensaje() != null && taskModel.getMensaje().length() > 0 && taskModel.getMensaje().contains("correctamente")) estado = StringViewUtils.newBuilder(estado).append(taskModel.getMensaje()).append("<br><br>").toString();
		taskStateTv.setText(Html.fromHtml(estado));

		if(taskModel.getFirma().length() > 0) {
			// Each space is turned back into '+', a Base64 character, before decoding; if the
			// bytes are not an image, decodeByteArray returns null and the view shows nothing.
			byte[] signatureBytes = Base64.decode(taskModel.getFirma().replaceAll(" ", "+"), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length);
			firma.setImageBitmap(bitmap);
		}
		else {
			firma.setVisibility(View.GONE);
		}

		if(taskModel.getObservacionFirma().length() > 0) {
			observacionFirmaTv.setText(Html.fromHtml("<b>OBSERVACI\u00d3N FIRMA:</b> " + taskModel.getObservacionFirma() + "<br><br>"));
		}
		else {
			observacionFirmaTv.setVisibility(View.GONE);
		}

		previewBranch.setText(db.getEmpresaNombre(taskModel.getEmpresa()));

		// The vendor row is shown only for role "4", with the vendor name and the formatted code
		// followed by the user identifier.
		if(taskModel.usuariomodel.getRol().equals("4")) {

			String codigo = db.formatCodigo(
					this,
					usuario.getRol(),
					usuario.getIdUsuario(),
					usuario.getPermisos().codigoempresa);

			Cursor c = db.queryVendorOrTranspor(
				taskModel.usuariomodel.getMail(),
				4,
				usuario.getPermisos().codigoempresa
			);

			// Stays as the mail when the query gives no cursor, no row, or JSON without a "nombre"
			// string.
			String nombreVendor = taskModel.usuariomodel.getMail();

			if(c != null) {
				if(c.moveToFirst()) {
					String vendorData = c.getString(0);
					try {
						JSONObject vendor = new JSONObject(vendorData);
						nombreVendor = vendor.getString("nombre");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				c.close();
			}

			vendorLayout.setVisibility(View.VISIBLE);
			TextView previewVendedor = contentLayout.findViewById(R.id.preview_vendedor);
			previewVendedor.setText(nombreVendor);

			TextView previewCodigo = contentLayout.findViewById(R.id.preview_codigo);
			previewCodigo.setText(StringViewUtils.buildTriple("(", codigo, ") | ").append(taskModel.usuariomodel.getIdentificador()).toString());
		}
		previewAddress.setText((taskModel.getDomicilio() == null) ? "" : taskModel.getDomicilio());
		previewClient.setText(String.format("(%s) | %s", taskModel.getIdCliente(), taskModel.getNombreCliente()));

		ClienteModel clientemodel = taskModel.clientemodel;

		// CUIT, IVA and locality stay blank when there is no client or its identifier is empty.
		if(clientemodel == null){

			previewCuit.setText("");
			previewIva.setText("");
			previewCityZipcode.setText("");

		}else{

			if(clientemodel.getIdentificador().equals("")){

				previewCuit.setText("");
				previewIva.setText("");
				previewCityZipcode.setText("");

			}else{
				String clientCuit = clientemodel.getCuit();

				// A CUIT of "0" is shown as NO INFORMADO.
				previewCuit.setText(String.format("%s", clientCuit.equals("0") ? "NO INFORMADO" : clientCuit));
				previewIva.setText(db.getTipoRes(clientemodel.getTipoResponsable()));
				// An empty postal code is shown as "----", giving for example "(----) - town -
				// province".
				previewCityZipcode.setText(String.format("(%s) - %s - %s", clientemodel.getCodigoPostal().isEmpty() ? "----" : clientemodel.getCodigoPostal() ,clientemodel.getLocation(),clientemodel.getProvince()));
			}
		}

		String date = taskModel.getFecha();

		// Keeps only the text before the first space, with each '-' turned into '/'; a value
		// without spaces is used whole.
		String[] splitFecha = date.split(" ");
		previewDate.setText(String.format("Fecha: %s", splitFecha[0].replace("-", "/")));

    	resources = this.getResources();
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 200f, resources.getDisplayMetrics());
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 266f, resources.getDisplayMetrics());
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, resources.getDisplayMetrics());
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, resources.getDisplayMetrics());

		// When sharing is off, the no-share dialog shows the send state, unless the caller passed
		// a showdialog extra.
		if(!share && !intent.hasExtra("showdialog")) {
			AppDialogs ad = new AppDialogs(this);
			ad.showNoShareDialog(taskModel.getEstadoEnvio());
		}

    	// The tour for screen 11 is queued on the toolbar from a post on zoomLayout, so it starts
    	// only after the messages already queued on the main thread.
    	zoomLayout.post(() -> {
			toolbar.post(new TourRunner(11, this));
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tarea_preview, menu);
		MenuItem nextTask = menu.findItem(R.id.action_calendar_next);
		// The next-task item is visible only when the activity was opened with find set.
		nextTask.setVisible(find);
		if(HelperApp.usesAlternateHome(this)) {
			MenuItem returnItem = menu.findItem(R.id.action_home);
			HelperApp.setReturnToTaskItem(returnItem);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		// Zoom is reset before any item is handled, share and print included.
		if(zoomLayout != null) {
			zoomLayout.resetZoom();
		}

		switch (id){
		case R.id.action_share: {
			if(share) {
				ViewGroup previewRecibo = contentLayout.findViewById(R.id.idPreviewRecibo);

				// Uses the cached capture when one exists, the same bitmap printing sends.
				Bitmap bitmap = captureView(previewRecibo);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Encoded as PNG and kept in imagenPreview, then written unchanged to a file named
				// tarea.jpeg.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				taskModel.imagenPreview = stream.toByteArray();

       			Uri uri = null;
		        try {
					File file = DownloadStorage.getInstance(getApplicationContext()).prepareFile("tarea.jpeg");
					FileOutputStream fo=new FileOutputStream(file);
					try {
						fo.write(taskModel.imagenPreview);
					} finally {
						fo.close();
					}
					// Above API 23 the file is exposed through this app's FileProvider authority,
					// the package name plus ".fileprovider"; older versions get a plain file Uri.
					if(Build.VERSION.SDK_INT>23){
						final String AUTHORITY = getApplicationContext().getPackageName() + ".fileprovider";
						uri = FileProvider.getUriForFile(this, AUTHORITY, file);
					}else {
						uri = Uri.fromFile(file);
					}
				}catch(IOException io){
					io.printStackTrace();
					Toast.makeText(this, "No se puedo enviar el reporte", Toast.LENGTH_LONG).show();
					// Leaves the switch without sharing when the file cannot be prepared or
					// written.
					break;
				}

				// This local Intent is named share and hides the boolean field of the same name
				// until the block ends.
				Intent share = IntentFactory.create(Intent.ACTION_SEND, "image/*", Intent.FLAG_GRANT_READ_URI_PERMISSION);

				share.putExtra(Intent.EXTRA_SUBJECT, String.format(
					"Tarea %s | %s | %s",
					taskModel.getNumero(),
					taskModel.getTipo(),
					taskModel.clientemodel == null ? "" : taskModel.clientemodel.getName()
				));

				share.putExtra(Intent.EXTRA_TEXT, String.format(
					"Tarea %s | %s del cliente %s",
					taskModel.getNumero(),
					taskModel.getTipo(),
					taskModel.clientemodel == null ? "" : taskModel.clientemodel.getName()
				));

				share.putExtra(Intent.EXTRA_STREAM, uri);

				// Request code 1987 makes onActivityResult open the home screen when the chooser
				// returns.
				startActivityForResult(Intent.createChooser(share, "Compartir v\u00eda"), 1987);
			}
			else {
				Toast.makeText(this, String.format("No es posible compartir si %s no se ha enviado", "la tarea"), Toast.LENGTH_LONG).show();
			}
		}
		break;

		case R.id.action_print: {
			AppDialogs dialogs = new AppDialogs(this);
			dialogs.showConnectivityDialog();
		}
		break;

		// Opens the alternate home when the app uses one, otherwise the usual home for this user's
		// screen type.
		case R.id.action_home: {
			if(HelperApp.usesAlternateHome(this)) {
				HelperApp.openAlternateHome(this, usuario);
			}
			else {
				HelperApp.openHome(
					this,
					HelperApp.getScreenType(this, usuario),
					"",
					usuario
				);
			}
		}
		break;

		case R.id.action_calendar: finish();
		break;

		case R.id.action_calendar_next: {
			// RESULT_OK tells the caller to move to the next task; the plain calendar item
			// finishes without setting a result.
			setResult(RESULT_OK);
			finish();
		}
		break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The socket is closed and cleared first; outputStream is closed only inside this
			// check and keeps its reference.
			if(socket != null) {
				socket.close();
				socket = null;
				if(outputStream != null) {
					outputStream.close();
				}
			}
		}
		catch(IOException io) {
			io.printStackTrace();
		}
	}

	/**
	 * Sends the captured receipt to the Bluetooth socket off the main thread and reports failure
	 * with a toast; its result is true on error.
	 */
	public class PrintTask extends AsyncTask<Void, Void, Boolean> {
		public ProgressWaitDialog progressDialog;

		@Override
		public Boolean doInBackground(Void... params) {
			Boolean error = true;
			try {
				// onActivityResult checks that socket is non-null before executing; only
				// IOException is caught, and error stays true when a write fails.
				outputStream = socket.getOutputStream();

				int modeBold = 0x00;
				// A three-byte mode command built from modeBold, 0 here, goes out before the image
				// rows.
				outputStream.write(new byte[]{0x1B, 0x21, (byte) modeBold});

				byte[] imageData = toPrinterBytes(captureView(previewLayout));
				outputStream.write(imageData);

				outputStream.flush();
				error = false;
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			return error;
		}

		@Override
		public void onPostExecute(Boolean error) {
			// Does nothing once the activity is destroyed, since its dialog and context are gone.
			if(isDestroyed()) return;
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if(error) {
				Toast.makeText(
					getApplicationContext(),
					"No se puedo enviar el reporte",
					Toast.LENGTH_LONG
				).show();
			}
		}

		@Override
		public void onPreExecute() {
			Context context = TareaPreview.this;
			// Captures the receipt here on the main thread, so the later call in doInBackground
			// gets the cached bitmap instead of drawing the view.
			captureView(previewLayout);
			progressDialog = new ProgressWaitDialog(
				context,
				getString(R.string.enviando_reporte),
				false
			);
			progressDialog.show();
		}
	}

	// Converts the bitmap into 1-bit raster rows, each prefixed with a 4-byte printer line header
	public static byte[] toPrinterBytes(Bitmap bitmap) {
		// Returns null for a null bitmap. Example: a 384x100 bitmap gives lineWidth 48; 100 % 24 =
		// 4, so 20 blank rows are added, giving 120 rows and (48 + 4) * 120 = 6240 bytes.
		if(bitmap != null) {
			int[] pixels;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			pixels = new int[width * height];
			byte[] monoColorArray = new byte[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			int[] alpha = new int[width * height];
			int[] colour = new int[width * height];
			int alphaBucket = width / 2;

			for (int h = 0, i = 0; h < height; h++) {

				for (int w = 0; w < width; w++) {

					int R = (pixels[i] & 0x00FF0000) >> 16;
					int G = (pixels[i] & 0x0000FF00) >> 8;
					int A = (pixels[i] & 0xFF000000) >> 24;

					// Mixes G, R and A through computeLinear, shifts right by 8 and adds 16; the
					// sum is then clamped to 0..255.
					int average = UiHelpers.computeLinear(G, 25, R * 129 + A * 66, 128) >> 8;
					average += 16;

					if(average < 0) average = 0;
					if(average > 255) average = 255;

					// The cast binds before the comparison, so a pixel becomes 1 only when the
					// clamped value cast to a byte is positive, that is 1 to 127; 0 and 128 to 255
					// become 0.
					monoColorArray[i] = (byte) average > 0 ? (byte) 0x1 : (byte) 0x0;

					i++;
				}
			}

			// pack the 1-bit pixels into bytes, most significant bit first
			byte[] asciiArray = new byte[(width + 7) / 8 * height];

			int cnt = 7;
			byte bit = 0x00;
			int ix = 0;
			for(int i = 0; i < (width*height); i++) {
				// Every 8 pixels fill one byte, most significant bit first, and each line ends its
				// last byte, so a line starts on a byte boundary.
				bit += (byte) (monoColorArray[i] << cnt);
				cnt--;
				// Example with width 10: pixels 0 to 7 fill the first byte, pixels 8 and 9 take
				// bits 7 and 6 of the second, and the line end stores it, giving (10 + 7) / 8 = 2
				// bytes per row.
				if (cnt < 0 || i % width == width - 1) cnt = 7;
				if(cnt == 7) {
					asciiArray[ix] = bit;
					ix++;
					bit = 0x00;
				}
			}
			if(cnt != 7) {
				asciiArray[ix] = bit;
			}

			//upscale height to multiple of 24 by concatenating
			int zeroRows = 24 - (height % 24);

			// Blank rows and the copy loop use (width + 7) / 8 bytes per row, which matches lineWidth.
			byte[] rowZero = new byte[zeroRows * ((width + 7) / 8)];
			// zeroRows is always 1 to 24, so a height that is already a multiple of 24 still gets
			// 24 blank rows; height 48 gives 72 rows.
			byte[] tmpData = new byte[asciiArray.length + rowZero.length];
			System.arraycopy(asciiArray, 0, tmpData, 0, asciiArray.length);
			System.arraycopy(rowZero, 0, tmpData, asciiArray.length, rowZero.length);

			int lineWidth = (width + 7) / 8;
			int rows = height + zeroRows;
			byte[] printData = new byte[(lineWidth + 4) * rows];
			// The header stores lineWidth in one byte, so only its low 8 bits are kept when the
			// bitmap is wider than 2040 pixels.
			byte[] header = new byte[]{0x1F, 0x10, (byte) lineWidth, 0x00};

			// each row takes lineWidth + 4 bytes: the header followed by lineWidth bytes of pixel data
			for (int l = 0; l < rows; l++) {
				int rowix = l * (lineWidth + 4);
				System.arraycopy(header, 0, printData, rowix, 4);
				// Row l of packed data starts at l * lineWidth in tmpData and is placed after its
				// header, at rowix + 4.
				System.arraycopy(tmpData, l * lineWidth, printData, rowix + 4, lineWidth);
			}
			return printData;
		}
		return null;
	}

}
