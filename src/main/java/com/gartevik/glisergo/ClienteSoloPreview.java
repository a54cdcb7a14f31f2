/*
 * Shows a read-only, paged preview of a new client, which arrives as an Intent extra in one of
 * three forms: ClienteModel, ClienteJsonFormModel or ClienteWanderModel. onCreate reads the
 * extras, sorts the delivery addresses and works out where each page of addresses starts, then
 * hands all of it to ClientePreviewAdapter behind a ViewPager. The share item runs
 * ShareImagesTask. That task draws every loaded page into a bitmap on the UI thread, writes the
 * bitmaps as JPEG files in the background and opens a chooser with them. The other menu items open
 * a blank client form, the client card or an order wizard, and back navigation is steered by the
 * "home" extra.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import adaptadores.ClientePreviewAdapter;
import dialogs.AppDialogs;
import dialogs.ProgressWaitDialog;
import androidx.core.util.Pair;
import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ZoomLayout;
import intents.IntentFactory;
import app.async.TourRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import modelos.ClienteJsonFormModel;
import modelos.ClienteModel;
import modelos.ClienteWanderModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClienteSoloPreview extends AppCompatActivity {

	/**
	 * The old-format client. When it is non-null it wins over the other two forms for the client
	 * number and the pending text, and it is the only form passed to FichaActivity.
	 */
	public ClienteModel client;
	public UsuarioModel user;
	public LinearLayout mainLayout;
	/**
	 * Defaults to true when the extra is absent. False shows the no-share dialog in onCreate and
	 * makes the share item only show a toast.
	 */
	public boolean shareEnabled;
	public String pendingText;
	/**
	 * Read by navigateBack: 0 opens the home screen, 1 opens FichaActivity with this client, and
	 * any other value just finishes.
	 */
	public int home;
	public String message;
	public ClienteJsonFormModel clientFromJson;
	public ClienteWanderModel clientWander;
	public Toolbar toolbar;
	public ViewPager pager;
	/**
	 * Taken from the first non-null of client, clientFromJson and clientWander, in that order. It
	 * names the JPEG files and fills the share subject and text.
	 */
	public String clientNumber;
	/**
	 * Client code used by the order action. The order item is shown only when this code is
	 * non-null, not empty and not "0".
	 */
	public String code;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_preview_standard);

		// Phones are locked to portrait, while tablets keep free rotation.
		if (!getResources().getBoolean(R.bool.isTablet))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		findViewById(R.id.li_descripcion).setVisibility(View.GONE);
		mainLayout = findViewById(R.id.linearLayoutPrincipal);

		/*Obtenemos los extras del Intent*/
		Intent i = this.getIntent();
		shareEnabled = i.getBooleanExtra("share", true);
		pendingText = i.getStringExtra("pendiente");

		// The three client forms are read independently. Later branches test clientFromJson and
		// clientWander and fall through to client, which they then dereference directly.
		client = i.getParcelableExtra("cliente");
		user = i.getParcelableExtra("usuario");

		home = i.getIntExtra("home", 0); //define a dónde se vuelve al presionar atrás

		clientFromJson = i.getParcelableExtra("clientefromjson");
		clientWander = i.getParcelableExtra("clientewander");
		code = i.getStringExtra("codigo");
		message = i.getStringExtra("msj");

        /*Toolbar*/
		toolbar = this.findViewById(R.id.toolbar);
		toolbar.setTitle("Nuevo Cliente");
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateBack();
			}
		});

		/*Verifica si tenemos permiso para guardar en el almacenamiento*/
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// No explanation needed, we can request the permission.
			androidx.core.app.ActivityCompat.requestPermissions(this, permissions, 1);
		}

		/*Indicadores*/
		ArrayList<Pair<String, Integer>> filterListAux = new ArrayList<>();
		// Left raw because it holds whichever address element type the client form supplies. It
		// stays empty for the JSON form, whose page starts come from the JSON itself.
		List listDomicilios = new ArrayList<>();
		// The JSON form is tested first, then the wander form, then the old format. This order
		// differs from the one used for clientNumber below.
		if (clientFromJson != null)
			filterListAux = HelperApp.indicatorsFromJson(clientFromJson.getJson());
		else if (clientWander != null)
		{
			if (clientWander.getDomiciliosEntrega() != null)
			{
				// Collections.sort needs comparable elements. Sorting the Arrays.asList view
				// writes through to the array it wraps.
				listDomicilios = Arrays.asList(clientWander.getDomiciliosEntrega());
				Collections.sort(listDomicilios);
			}
			// Each pair marks where a page of addresses starts in the sorted list. The
			// first page starts at 0, and a new one starts whenever the count passes 10. For 25
			// addresses the groups start at 0, 10 and 21.
			filterListAux.add(new Pair<>("0", 0));
			int count = 0;
			for (int index = 0; index < listDomicilios.size(); index++)
			{
				count++;
				if (count > 10)
				{
					filterListAux.add(new Pair<>("1", index));
					count = 0;
				}
			}
		}
		else
		{
			if (client.getDomicilioEntregaModel() != null)
			{
				listDomicilios = Arrays.asList(client.getDomicilioEntregaModel());
				Collections.sort(listDomicilios);
			}
			// Same page split as the wander branch, applied to the old-format addresses.
			filterListAux.add(new Pair<>("0", 0));
			int count = 0;
			for (int index = 0; index < listDomicilios.size(); index++)
			{
				count++;
				if (count > 10)
				{
					filterListAux.add(new Pair<>("1", index));
					count = 0;
				}
			}
		}

		pager = this.findViewById(R.id.pager);
		//an arrow indicator
		ViewPagerArrowIndicator viewPagerArrowIndicator = this.findViewById(R.id.viewPagerArrowIndicator);
		// The adapter receives every client form together with the page starts and sorted
		// addresses. Its getCount also bounds the loop in ShareImagesTask.
		ClientePreviewAdapter adaptador = new ClientePreviewAdapter(ClienteSoloPreview.this, client, user, filterListAux, clientFromJson, listDomicilios, message, clientWander);
		pager.setAdapter(adaptador);
		// Every page stays loaded, so that the share captures them all.
		pager.setOffscreenPageLimit(adaptador.getCount());
		viewPagerArrowIndicator.setViewPager(pager);

		// Fixed priority: old format, then JSON form, then wander.
		if (client != null)
			clientNumber = client.getNumber();
		else if (clientFromJson != null)
			clientNumber = clientFromJson.getNumero();
		else
			clientNumber = clientWander.getNumber();

		// se posterga hasta que el layout principal esté dibujado
		mainLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The TourRunner is queued on the toolbar from inside a Runnable already queued on
				// mainLayout, so it runs after both views have processed earlier messages.
				toolbar.post(new TourRunner(4, ClienteSoloPreview.this));
			}
		});


		/*Dialog de no share*/
		if (!shareEnabled)
		{
			/*Dialog para mostrar no compartir por pendiente*/
			String pendiente = "";
			// The pending reason comes from the old-format client, from the "pendiente" extra for
			// the JSON form, or from the wander model. A null value is shown as an empty string.
			if (client != null)
				pendiente = client.getPendiente();
			else if (clientFromJson != null)
				pendiente = pendingText;
			else
				pendiente = clientWander.getPendiente();

			AppDialogs newFragment = new AppDialogs(this);
			newFragment.showNoShareDialog(pendiente != null ? pendiente : "");
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cliente_preview, menu);

		// The icon is wrapped before tinting so that setTint works on older platform drawables
		// too.
		Drawable drawableicon = DrawableCompat.wrap(menu.findItem(R.id.action_new).getIcon());
		drawableicon.setTint(ContextCompat.getColor(this, R.color.white));
		menu.findItem(R.id.action_new).setIcon(drawableicon);

		// "0" counts as no code, the same as null or empty, and then hides the order item.
		if (code != null && !code.equals("") && !code.equals("0"))
		{
			drawableicon = DrawableCompat.wrap(menu.findItem(R.id.action_pedido).getIcon());
			drawableicon.setTint(ContextCompat.getColor(this, R.color.white));
			menu.findItem(R.id.action_pedido).setIcon(drawableicon);
		}
		else
			menu.findItem(R.id.action_pedido).setVisible(false);

		if (HelperApp.usesAlternateHome(this))
		{
			HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
		}

		// The card item needs a ClienteModel, so it is only visible for the old format.
		menu.findItem(R.id.action_ficha).setVisible(client != null);
		return true;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key is consumed here, so the default finish never runs and
		// navigateBack decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ //botón físico atrás (pie de pantalla)
			navigateBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		Intent i;
		switch (id)
		{
			case R.id.action_share:
				if (shareEnabled)
				{
					new ShareImagesTask().execute();
				}
				else
					Toast.makeText(this, String.format("No es posible compartir si %s no se ha enviado", "el cliente"), Toast.LENGTH_LONG).show();
				break;
			case R.id.action_new:
				// Opens a blank form matching the format of the previewed client, with "nuevo" set
				// to true. finish() then drops this preview from the back stack.
				if (client != null) /*Si es nuevo cliente Viejo formato*/
					i = new Intent(this, AMClientesActivity.class);
				else if (clientFromJson != null) /*Si es nuevo cliente JsonForm*/
				{
					i = new Intent(this, AMClientesFromJsonActivity.class);
					i.putExtra("mode", "Enviar");
				}
				else if (clientWander != null) /*NUEVO FORMATO*/
					i = new Intent(this, AMClienteWanderActivity.class);
				else
					i = null;

				i.putExtra("usuario", user);
				i.putExtra("nuevo", true);
				this.startActivity(i);
				this.finish();
				break;
			case R.id.action_ficha:
				i = new Intent(this, FichaActivity.class);
				i.putExtra("cliente", client);
				i.putExtra("usuario", user);
				this.startActivity(i);
				this.finish();
				break;
			case R.id.action_pedido:
			{
				// The order client is built first by ClienteModel.listFromJsonArray on a
				// one-element array holding the code. Any exception there, including an empty
				// list, falls back to a database query by code and company.
				UsuarioModel usuario = user;
				String codcliente = code;
				String codigoempresa = usuario.getPermisos().codigoempresa;
				ClienteModel clienteModel = null;
				try
				{
					JSONArray codes = new JSONArray();
					codes.put(codcliente);
					List<ClienteModel> lista = ClienteModel.listFromJsonArray(codes);
					clienteModel = lista.get(0);
				}
				catch (Exception ignored) /*si falla, tomamos el cliente desde la db*/
				{
					AppDatabase db = AppDatabase.getInstance(this);
					Cursor _cursor = db.queryClient(codcliente, codigoempresa);
					clienteModel = ClienteModel.fromCursor(_cursor);
				}
				if (clienteModel == null)
				{
					Toast.makeText(this, "Ocurrió un error al obtener el cliente", Toast.LENGTH_SHORT).show();
					return super.onOptionsItemSelected(item);
				}
				// When the client has no price list, the company default is applied and its
				// description is shown in a toast. When the default description is also empty,
				// only a warning toast appears, and the wizard still opens with the empty list.
				boolean sinLista = clienteModel.getListapre().equals("");
				AppDatabase db = AppDatabase.getInstance(this);
				String[] dlista = db.getListaDefault(codigoempresa); //esto devuelve ["descripcion",version,"idempresa"]
				if (sinLista)
				{
					if (dlista[0].equals(""))
						Toast.makeText(this, getString(R.string.msj_lista_vacia), Toast.LENGTH_LONG).show();
					else
					{
						clienteModel.setListapre(dlista[0]);
						clienteModel.setVersion(dlista[1]);
						clienteModel.setListapreempresa(dlista[2]);
						Toast.makeText(this, getString(R.string.msj_lista_default) + " " + dlista[0], Toast.LENGTH_LONG).show();
					}
				}
				else //si la lista tiene algo por default utilizamos la empresa donde el cliente es
					clienteModel.setListapreempresa(codigoempresa);

				/*Listo aca ya tenemos el cliente*/
				i = new Intent(ClienteSoloPreview.this, Wizard_order_2_pro.class);
				// "2" selects Wizard_order_2_pro_p1. "0", "1" and any other value keep
				// Wizard_order_2_pro.
				String _usarNuevosPedidosVisualiz = HelperApp.getVisualizacion(ClienteSoloPreview.this, usuario.getPermisos().p_pedidos_visualizacion, this.getResources().getConfiguration());
				switch (_usarNuevosPedidosVisualiz)
				{
					case "0":
					case "1":
						break;
					case "2":
						i = new Intent(ClienteSoloPreview.this, Wizard_order_2_pro_p1.class);
						break;
				}
				i.putExtra("cliente", clienteModel);
				i.putExtra("usuario", usuario);
				i.putExtra("mode", "Enviar");
				i.putExtra("isacopio", false);
				i.putExtra("home", 0);
				i.putExtra("showdialogremision", false);
				ClienteSoloPreview.this.startActivity(i);
			}
			break;
			case R.id.action_home:
				if (HelperApp.usesAlternateHome(this))
					HelperApp.openHome(this, user);
				else /*formato viejo*/
					HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
				break;
		}
		// Every branch ends here except the failed client lookup, which returns early after its
		// toast.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onBackPressed()
	{
		navigateBack();
	}

	public final void navigateBack()
	{
		// Shared by the toolbar arrow, the back key and onBackPressed, so all three leave the
		// screen the same way.
		switch (home)
		{
			case 0:
				HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
				break;
			case 1:
				Intent i = new Intent(ClienteSoloPreview.this, FichaActivity.class);
				i.putExtra("usuario", user);
				i.putExtra("cliente", client);
				startActivity(i);
				finish();
				break;
			default:
				this.finish();
				break;
		}
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();

	}

	/**
	 * Requested in onCreate with request code 1 whenever write access is not yet granted.
	 */
	public static final String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };


	/**
	 * Runs in three phases: onPreExecute captures the pages on the UI thread, doInBackground
	 * writes the files and starts the chooser, and onPostExecute closes the wait dialog.
	 */
	public final class ShareImagesTask extends AsyncTask<Void, Void, Boolean>
	{

		public ProgressWaitDialog progressDialog;
		/**
		 * One slot per adapter position, holding null for a page that was not found or failed to
		 * draw. This keeps each index equal to its page number for the file names.
		 */
		private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

		@Override
		public final void onPreExecute()
		{
			progressDialog = new ProgressWaitDialog(ClienteSoloPreview.this, ClienteSoloPreview.this.getString(R.string.procesando), false);
			progressDialog.show();
			// The pages are drawn here, on the UI thread; the files are written in the background.
			// Each page is located by the tag "view" plus its position, so every page must carry
			// that tag.
			for (int i = 0; i < pager.getAdapter().getCount(); i++)
			{
				// Returns null for a page whose view is not attached. That slot stays null and the
				// page is skipped later.
				View view = pager.findViewWithTag("view" + i);
				Bitmap b = null;
				if (view != null)
				{
					// The zoom is reset before drawing so the capture shows the page at its normal
					// scale.
					ZoomLayout zoomLayout = view.findViewById(R.id.zoomlayout);
					if (zoomLayout != null)
						zoomLayout.resetZoom();
					try
					{
						// A page with zero width or height makes createBitmap throw
						// IllegalArgumentException. The catch then logs it and that page is
						// skipped.
						b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
						view.draw(new Canvas(b));
					}
					catch (Exception ex)
					{
						Log.e("ClienteSoloPreview", "sendImageEX " + ex.toString());
						b = null;
					}
				}
				bitmaps.add(b);
			}
		}

		@Override
		public final Boolean doInBackground(Void... params)
		{
			ArrayList<Uri> uris = new ArrayList<>();
			// Overwritten for every page before use. Only its per-page form below reaches a file.
			String imageNumber = "cliente_" + clientNumber;
			for (int i = 0; i < bitmaps.size(); i++)
			{
				Bitmap b = bitmaps.get(i);
				if (b == null)
					continue;
				// For client number "123", page 2 becomes "cliente_123_2.jpeg". A skipped page
				// leaves a gap in the numbering.
				imageNumber = "cliente" + "_" + clientNumber + "_" + i + ".jpeg";

				try
				{
					// getInstance runs with the application context before the static prepareFile
					// call, and its return value is not used.
					DownloadStorage.getInstance(getApplicationContext());
					File mFile = DownloadStorage.prepareFile(imageNumber);
					FileOutputStream out = new FileOutputStream(mFile);

					try
					{
						// Full-quality JPEG. The close call sits in a finally block so the stream
						// is released even when compress or flush throws.
						b.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					}
					finally
					{
						out.close();
					}
					Uri bmpUri = null;
					// Above API 23 a content URI is built through FileProvider. Its authority, the
					// package name plus ".fileprovider", must match a provider declared in the
					// manifest. Older versions use a plain file URI.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
						bmpUri = FileProvider.getUriForFile(
								ClienteSoloPreview.this,
								ClienteSoloPreview.this.getApplicationContext().getPackageName() + ".fileprovider",
								mFile);
					else
						bmpUri = Uri.fromFile(mFile);
					// Only pages written without an exception get a URI. A failing page is logged
					// and dropped while the others are still shared.
					uris.add(bmpUri);
				}
				catch (IOException ex)
				{
					Log.e("ClienteSoloPreview", "sendImageIO " + ex.toString());
				}
				catch (Exception ex)
				{
					Log.e("ClienteSoloPreview", "sendImageEX " + ex.toString());
				}

			}//end For

			if (uris.size() > 0)
			{
				Intent emailIntent = IntentFactory.create(Intent.ACTION_SEND_MULTIPLE, "image/*", Intent.FLAG_GRANT_READ_URI_PERMISSION);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Cliente Nro. %s", clientNumber));
				emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("Cliente Nro. %s", clientNumber));
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				//capturar mail dependiendo del formato en el que este la ficha del cliente
				if (ClienteSoloPreview.this.client != null && !ClienteSoloPreview.this.client.getMail().equals(""))
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { ClienteSoloPreview.this.client.getMail() });
				else if (ClienteSoloPreview.this.clientWander != null && !ClienteSoloPreview.this.clientWander.getMail().equals(""))
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { ClienteSoloPreview.this.clientWander.getMail() });
				else if (ClienteSoloPreview.this.clientFromJson != null)
				{
					try
					{
						String json = ClienteSoloPreview.this.clientFromJson.getJson();
						// Reading with getString and parsing again works whether step1 and fields
						// are stored as nested objects or as JSON text. A missing key throws
						// JSONException, which only drops the recipient.
						JSONArray fields = new JSONArray(new JSONObject(new JSONObject(json).getString("step1")).getString("fields"));
						JSONObject jsonObject;
						jsonObject = fields.getJSONObject(1);
						if (jsonObject.has("key") && jsonObject.get("key").equals("email"))
						{
							emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { String.valueOf(jsonObject.get("value")) });
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				Intent chooser = Intent.createChooser(emailIntent, "Compartir vía");

				// concede acceso de lectura y escritura a las imágenes a cada app que puede recibir el intent
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

				for (Uri uri : uris)
					for (ResolveInfo resolveInfo : resInfoList)
						grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

				// onActivityResult only calls super, so the result for request code 1987 has no
				// effect here.
				ClienteSoloPreview.this.startActivityForResult(chooser, 1987);
			}

			// The share counts as successful when at least one page produced a URI.
			return uris.size() > 0;
		}

		@Override
		public final void onPostExecute(Boolean isCompleted)
		{
			// The wait dialog is always dismissed. The failure toast appears only when no image
			// could be shared.
			progressDialog.dismiss();
			if (!isCompleted)
				Toast.makeText(ClienteSoloPreview.this, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
		}

	}

}
