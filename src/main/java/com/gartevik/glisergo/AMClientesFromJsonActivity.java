/*
 * Collects a new client record built from a JSON form, shows the form's fields as a summary card,
 * and lets the user add a comment and, if permitted, a geolocation before sending through a
 * confirmation dialog. The form JSON comes from the client passed in, or else from the stored
 * "FORMNUEVOCLI" config value, and is filled in JsonFormActivity (request 2). Geolocation comes
 * back through request 3. Every edit sets dirty, and saveDraft writes a draft only when dirty and
 * in "Enviar" mode; it runs on the back key, on each card refresh, and from a 3-second repeating
 * runnable that lives between onResume and onPause. Send outcomes arrive as local "cliente form"
 * broadcasts handled by formResultReceiver, which is registered only while the activity is
 * resumed.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.vijay.jsonwizard.activities.JsonFormActivity;

import adaptadores.StringViewUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;
import helper.AppDatabase;
import helper.HelperApp;

import modelos.ClienteJsonFormModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMClientesFromJsonActivity extends AppCompatActivity {

	/**
	 * Supplies permissions, company code and identifier; onCreate dereferences it, so the
	 * "usuario" extra must be present.
	 */
	public UsuarioModel usuario;
	public ClienteJsonFormModel cliente;

	/**
	 * Normalized in onCreate to either "Editar" or "Enviar"; saveDraft only writes in "Enviar".
	 */
	public String mode;
	public String commentText = "";
	/**
	 * Rebuilt by showClientCard from the Dirección, Localidad and Provincia fields, and sent to
	 * the geolocation screen when no place has been picked yet.
	 */
	public String addressText = "";
	/**
	 * These three are filled from the geolocation result and mirrored into the client; place takes
	 * priority over addressText when reopening the geolocation screen.
	 */
	public String place = "";
	public String latitude = "";
	public String longitude = "";
	public boolean editing, dirty;

	public final static int DEFAULT_ZERO = 0;
	/**
	 * Only read by formResultReceiver, where a value of 1 skips the confirmation dialog for result
	 * "3".
	 */
	public int sendState;

	public String companyCode;

	public EditText commentField;
	public Toolbar toolbar;
	public ImageView geoImage;
	public LoadingButton nextButton;
	public ProgressWaitDialog sendingDialog;

	public HelperApp helper;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clienteform);

		if (!getResources().getBoolean(R.bool.isTablet)) {
			//si no es una tablet, solo permitir vista vertical
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Intent i = getIntent();
		cliente = i.getParcelableExtra("clientefromjson");
		usuario = i.getParcelableExtra("usuario");


		// Any value other than exactly "Editar" becomes "Enviar"; a missing "mode" extra makes
		// equals throw here because getStringExtra returns null.
		mode = i.getStringExtra("mode");
		editing = mode.equals("Editar");
		mode = mode.equals("Editar") ? mode : "Enviar";

		//si llegó un cliente vacío
		if (cliente == null) {
			// A client created here starts with the user's company code, so drafts and sends carry
			// it even with no form filled yet.
			cliente = new ClienteJsonFormModel();
			cliente.setEmpresa(usuario.getPermisos().codigoempresa);
		}
		// Attached in both cases so the confirm dialog and the preview screen receive the user
		// with the client.
		cliente.setUsuario (usuario);

		toolbar = findViewById(R.id.toolbar);
		nextButton = findViewById(R.id.btn_next);
		//si el usuario tiene habilitada la geolocalización
		if (usuario.getPermisos().isGeolocalizar()) {
			// The icon is only shown and wired when the permission flag is set; otherwise geoImage
			// stays null.
			geoImage = findViewById(R.id.geolocalizar);
			geoImage.setVisibility(View.VISIBLE);
			geoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(AMClientesFromJsonActivity.this, GeolocalizarPuntoVenta.class);
					// Sends the last picked place, falling back to the address assembled from the
					// card; the answer returns through request code 3 in onActivityResult.
					if (!place.equals(""))
						i.putExtra("direccion", place);
					else
						i.putExtra("direccion", addressText);
								//put latitud & longitud
					i.putExtra("latitud", latitude);
					i.putExtra("longitud", longitude);
					startActivityForResult(i, 3);
				}
			});
		}

		companyCode = usuario.getPermisos().codigoempresa;

		helper = new HelperApp(this);

		try {
			// An incoming client with JSON gets its card drawn at once; the saveDraft inside
			// showClientCard writes nothing here because dirty is still false.
			if (!cliente.getJson().equals("")) {
				showClientCard(cliente.getJson());
			}

			findViewById(R.id.add_cliente).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String formjson = cliente.getJson();
					// With no JSON on the client, the blank form template is read from config
					// under the company code.
					if (formjson.equals("")) {
						AppDatabase db = AppDatabase.getInstance(AMClientesFromJsonActivity.this);
						formjson = db.getConfigValue("FORMNUEVOCLI", usuario.getPermisos().codigoempresa);
					}

					// Both sources empty means no form can be opened, so a toast is shown instead
					// of starting request 2.
					if (formjson.equals(""))
						Toast.makeText(AMClientesFromJsonActivity.this,
								"Ocurrió un inconveniente al cargar el formualrio.", Toast.LENGTH_SHORT).show();
					else {
						Intent i = new Intent(AMClientesFromJsonActivity.this, JsonFormActivity.class);

						i.putExtra("json", formjson);
						i.putExtra("usuario", usuario);
						startActivityForResult(i, 2);
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		//region COMENTARIO

		commentField = findViewById(R.id.tvComment);
		if (!cliente.getDetalle().equals("")) {
			commentField.setText(cliente.getDetalle());
		}
		// The watcher is added after the prefill above, so restoring an existing comment does not
		// set dirty; each later keystroke copies the full text into the client's detail.
		commentField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				commentText = commentField.getText().toString();

				cliente.setDetalle(commentText);
				dirty = true;
			}
		});
		//endregion

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog receives nextButton so it can drive the button's loading
				// state during the send.
				SendConfirmDialog confirmDialog = new SendConfirmDialog(AMClientesFromJsonActivity.this,
						cliente, usuario, nextButton, "", true);
				confirmDialog.callback = new SendCallback(AMClientesFromJsonActivity.this);
				confirmDialog.show();
			}
		});

		sendState = 0;
		sendingDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);

		toolbar.setTitle("Nuevo Cliente");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new AMClientesFinishListener(this));

		sendState = 0;
		// Clears any loading or result state the button may show when the screen is created.
		nextButton.reset();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saves before the default back handling, so edits made since the last 3-second
			// autosave are not lost.
			saveDraft();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_resumen, menu);

		// Hides the account, search, sort and list actions that the shared menu resource defines
		// but this screen does not use.
		menu.findItem(R.id.action_cuentacorriente).setVisible(false);
		StringViewUtils.setMenuItemsVisible(menu, R.id.action_search, false, R.id.action_search_code, false);
		StringViewUtils.setMenuItemsVisible(menu, R.id.action_sort, false, R.id.item_list, false);

		if (HelperApp.usesAlternateHome(this)) {
			HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
		}

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int selected = item.getItemId();

		if (selected == R.id.action_home) {
			if (HelperApp.usesAlternateHome(this)) {
				HelperApp.openAlternateHome(this, usuario);
			}
			else {
				HelperApp.openHome(this, HelperApp.getScreenType(this, this.usuario), "", this.usuario);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 2:
				// Request 2 accepts any result code as long as data is returned, unlike requests 1
				// and 3, which also require RESULT_OK.
				if (data != null) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

					// showClientCard saves its draft before dirty is set on the next line, so on a
					// first edit the draft is written by the next autosave or back press rather
					// than here.
					showClientCard(data.getStringExtra("json"));

					dirty = true;
				}
				break;
			case 1:
				if (data != null && resultCode == RESULT_OK) {

					//Obtain the JSON object from Intent.
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

					// Stores the returned JSON without redrawing the card, unlike request 2.
					cliente.setJson(data.getStringExtra("json"));

					dirty = true;
				}
				break;
			case 3:
				if (data != null && resultCode == RESULT_OK) {
					// Each value goes both to the activity fields, used when reopening the
					// geolocation screen, and to the client, which is what gets saved and sent.
					place = data.getStringExtra("place");
					cliente.geolocalizacion = place;
					latitude = data.getStringExtra("latitud");
					cliente.latitud = latitude;
					longitude = data.getStringExtra("longitud");
					cliente.longitud = longitude;
					dirty = true;
					Toast.makeText(this, "Geolocalización guardada", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Carga una tarjeta (card) con los datos mas importantes del cliente
	 * @param jsonString json string
	 */
	public final void showClientCard(String jsonString) {
		// An empty string is ignored. The JSON must have the shape
		// {"step1":{"fields":[{"hint":..,"value":..}]}}; a missing key throws JSONException, which
		// is only logged, leaving the card visible with whatever rows were already built.
		if (!jsonString.equals("")) {
			try {
				cliente.setJson(jsonString);
				saveDraft();
				findViewById(R.id.card_cliente).setVisibility(View.VISIBLE);

				JSONObject object = new JSONObject(jsonString);
				JSONObject step1 = object.getJSONObject("step1");
				JSONArray jsonArray = step1.getJSONArray("fields");

				LinearLayout mainLayout = findViewById(R.id.li_card_cliente);
				// Clearing first makes repeated calls replace the rows instead of appending a
				// second copy.
				mainLayout.removeAllViews();

				LayoutInflater inflater = LayoutInflater.from(this);

				for (int i = 0; i < jsonArray.length(); i++) {
					View view = inflater.inflate(R.layout.layout_key_value, null);
					String value = jsonArray.optJSONObject(i).getString("value");
					String key = jsonArray.optJSONObject(i).getString("hint");

					((TextView) view.findViewById(R.id.txt_key)).setText(key + ":");
					((TextView) view.findViewById(R.id.txt_value)).setText(value);

					// Dirección resets the address and Localidad or Provincia append with a space,
					// so the result depends on field order: Dirección "Calle 1", Localidad
					// "Centro", Provincia "Norte" gives "Calle 1 Centro Norte", while a Localidad
					// listed before Dirección is overwritten.
					switch (key) {
						case "Dirección":
							addressText = value;
							break;
						case "Localidad":
						case "Provincia":
							addressText += " " + value;
							break;
						default:
							break;
					}

					mainLayout.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public final void goToPreview(String code, String msj, boolean share) {
		Intent i = new Intent(getApplicationContext(), ClienteSoloPreview.class);

		// CLEAR_TOP plus finish below keep the back button from returning to this completed form.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		i.putExtra("clientefromjson", cliente);
		i.putExtra("usuario", usuario);
		i.putExtra("share", share);
		i.putExtra("home", DEFAULT_ZERO);
		i.putExtra("msj", msj);
		i.putExtra("codigo", code);
		i.putExtra("pendiente", cliente.getPendiente());

		startActivity(i);
		finish();
	}

	public final void saveDraft() {
		// Drafts are written only for new clients ("Enviar") with unsaved changes, keyed by
		// "clientefromjson", the lowercased short class name, an empty order number, the user
		// identifier as channel and the company code.
		if (dirty && mode.equals ("Enviar")) {
			String idemp = companyCode;
			String canal = usuario.getIdentificador();
			String npedido = "";

			helper.saveDraft("clientefromjson", cliente, getComponentName().getShortClassName().toLowerCase(), npedido, canal, idemp);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Undoes the registration and the autosave loop started in onResume, so no broadcasts or
		// saves reach a paused screen.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(formResultReceiver);
		handler.removeCallbacks(autoSaver);
	}

	/**
	 * Created during construction on the main thread, so autoSaver runs on the UI thread alongside
	 * the field updates it reads.
	 */
	public final Handler handler = new Handler();
	// guarda el borrador cada 3 segundos mientras la actividad está visible
	public final Runnable autoSaver = new Runnable() {
		@Override
		public void run() {
			saveDraft();
			// Reposting itself makes the save repeat every 3 seconds until onPause removes it.
			handler.postDelayed(this, 3000);
		}
	};

	@Override
	public final void onResume() {
		super.onResume();

		LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance (this);

		IntentFilter filter = new IntentFilter("cliente form");
		localBroadcaster.registerReceiver(formResultReceiver, filter);

		// The first autosave comes 3 seconds after resuming, not immediately.
		handler.postDelayed(autoSaver, 3000);
	}

	public final BroadcastReceiver formResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("AMCCJSON", "broadcast");
			String res = intent.getStringExtra("res");
			String msj = intent.getStringExtra("msj");
			String nro = intent.getStringExtra("nro");
			String cod = intent.getStringExtra("codigo");

			// The "res" extra must be present, since switching on a null string throws.
			switch (res) {
				// Success: re-enables the button, stores the assigned number on the client and
				// opens the preview with sharing enabled.
				case "1":
					nextButton.setEnabled(true);
					nextButton.setClickable(true);
					nextButton.loadingSuccessful();
					cliente.setNumero(nro);
					goToPreview(cod, msj, true);
					break;
				case "2":
					AlertDialog dialog = HelperApp.createMessageDialog(AMClientesFromJsonActivity.this, msj, "Entendido", "");
					if (dialog != null) {
						dialog.setOnShowListener(new InfoDialogListener(AMClientesFromJsonActivity.this, dialog));
						dialog.show();
					}
					break;
				case "3":
					// With no message, or when sendState is 1, result "3" is treated as a failure
					// and the preview opens with code "0" and sharing off.
					if (sendState != 1 && !msj.equals("")) {

						AlertDialog confirmDialog = HelperApp.createMessageDialog(AMClientesFromJsonActivity.this, msj, "Confirmar", "Cancelar");
						if (confirmDialog != null) {
							confirmDialog.setOnShowListener(new ActivityDialogShowListener(AMClientesFromJsonActivity.this, confirmDialog));
							confirmDialog.show();
						}
					} else {
						nextButton.setEnabled(true);
						nextButton.setClickable(true);
						nextButton.loadingFailed();
						goToPreview ("0", "", false);
					}
					break;
				// Any unrecognized result re-enables the button and marks it failed without
				// leaving the screen.
				default:
					nextButton.setEnabled (true);
					nextButton.setClickable (true);
					nextButton.loadingFailed();
					break;
			}

			// Runs after every branch, so the progress dialog closes whatever the result.
			sendingDialog.dismiss();
		}
	};
}
