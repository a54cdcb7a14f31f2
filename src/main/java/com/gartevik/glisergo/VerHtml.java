/*
 * Shows an HTML string passed in the launching intent in a WebView and, when the share action is
 * chosen, turns a snapshot of the rendered page into an A4 PDF and offers it through a send
 * chooser. ExportTask.onPreExecute runs on the UI thread: it snapshots the WebView, creates the
 * Document and, only for a key not yet in keysGenerados, opens it on a new output file.
 * doInBackground then adds a header table and an image table, closes the document, records the key
 * and builds the share intent for apkStorage. The document, snapshot, file and key list are
 * activity fields shared by these steps, so the pre-execute step must run first.
 */
package com.gartevik.glisergo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;

import adaptadores.StringViewUtils;

import dialogs.DialogCancelListener;
import dialogs.ProgressWaitDialog;


import intents.IntentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.UsuarioModel;

public class VerHtml extends AppCompatActivity implements ImageGalleryFragment.GalleryHost {
	
	public ExportTask exportTask;
	public WebView webView;
	public UsuarioModel user;
	public ClienteModel cliente;
	/**
	 * Filled from the "codigo" and "name" extras; code is part of both nombreEncriptado and
	 * namepdf.
	 */
	public String code, title;
	public String headerPdf, namepdf, htmlSource;
	public Toolbar toolbar;
	public ProgressBar progressBar;
	public Document document;
	/**
	 * Output PDF file, set in onPreExecute only for a new key; for a key already exported it keeps
	 * its earlier value, so the same file is shared again.
	 */
	public File apkStorage;
	/**
	 * Snapshot of the WebView's drawing cache, taken on the UI thread and read by buildImageTable
	 * from the background thread.
	 */
	private Bitmap webSnapshot;
	public final static Font header = new Font(Font.FontFamily.UNDEFINED, 14, Font.BOLD);
	public final static Font contents = new Font(Font.FontFamily.UNDEFINED, 13, Font.NORMAL);
	public String prefijo, emp;
	/**
	 * Keys of exports already written by this activity instance; it starts empty in each onCreate.
	 */
	public ArrayList<String> keysGenerados;
	public String nombreEncriptado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ver_html_act);

		// Phones are locked to portrait, while tablets may rotate.
		if (!getResources().getBoolean(R.bool.isTablet))setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Bundle b = getIntent().getExtras();
		user = getIntent().getParcelableExtra("usuario");
		cliente = getIntent().getParcelableExtra("cliente");
		code = b.getString("codigo");
		title = b.getString("name");
		// The usuario extra and its permissions must be present, or this dereference throws; emp
		// feeds both the export key and the logo lookup.
		emp= user.getPermisos().codigoempresa;
		AppDatabase.getInstance(this).getEmpresaNombre(emp);
		keysGenerados = new ArrayList<>();
		prefijo = user.getIdUsuario();
		// The key joins user id, client identificador (or idweb when identificador is empty),
		// company code and document code. Example: id "7", identificador "", idweb "55", emp "3",
		// code "A1" gives "7553A1".
		nombreEncriptado = prefijo + (cliente.getIdentificador().equals("") ? cliente.getIdweb() : cliente.getIdentificador()) + emp+code;
		headerPdf = "Imagenes_Producto.pdf";
		namepdf = "Imágenes_del_producto_"+code+"_"+title;
		// headerPdf is the file name on storage and may be overridden by the "namepdf" extra,
		// while the namepdf field is only used as the share subject and text.
		headerPdf = getIntent().getExtras().getString("namepdf", headerPdf);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progressBar);

		htmlSource = getIntent().getStringExtra("html");

		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Detalle del comprobante");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// With a null base URL only the inline HTML is shown, and JavaScript is enabled so its
		// scripts run.
		webView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onGalleryClosed() {
		// A new task is created on every call because an AsyncTask instance can be executed only
		// once.
		exportTask = new ExportTask();
		exportTask.execute();
	}


	/**
	 * Builds the PDF off the UI thread and starts the share chooser; its result drives the dialog
	 * and error toast.
	 */
	public class ExportTask extends AsyncTask<Void, Void, Boolean> {

		public ProgressWaitDialog progressDialog;

		@Override
		public Boolean doInBackground(Void... voids) {
			boolean isCreated = true;

			try {
				// For a key already in keysGenerados the build is skipped and the earlier file is
				// shared directly.
				if(!keysGenerados.contains(nombreEncriptado)) {
					// The document is closed here when onPreExecute could not open the file or
					// writer, so the task reports failure.
					if (!document.isOpen()) return false;

					try {
						PdfPTable pdfHeaderTable = buildHeaderTable();
						document.newPage();
						document.add(pdfHeaderTable);
						document.add(buildImageTable());
						XMLWorkerHelper.getInstance();
					} catch (DocumentException e) {
						e.printStackTrace();
					} finally {
						// Closing in finally writes out the PDF even after a DocumentException,
						// which is only logged, so isCreated stays true in that case.
						document.close();
					}
					// Recording the key after closing makes later share taps reuse this file.
					if (!keysGenerados.contains(String.valueOf(nombreEncriptado))) {
						keysGenerados.add(String.valueOf(nombreEncriptado));
					}
				}
			}catch (Exception e){
				// Any other failure, such as an error while building the tables, marks the export
				// as failed and skips sharing.
				e.printStackTrace();
				isCreated = false;
			}
			if (isCreated){//Share options
				Intent share = IntentFactory.create(Intent.ACTION_SEND,"application/pdf", 1);
				share.putExtra(Intent.EXTRA_SUBJECT, String.format("%s", namepdf + ".pdf"));
				share.putExtra(Intent.EXTRA_TEXT, String.format("%s", namepdf + ".pdf"));
				Uri uri;
				// Above API 23 the file is exposed through the FileProvider authority packageName
				// + ".fileprovider" with a read grant; older versions get a file URI.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
					uri = FileProvider.getUriForFile(VerHtml.this, getApplicationContext().getPackageName() + ".fileprovider", apkStorage);
				} else uri = Uri.fromFile(apkStorage);
				share.putExtra(Intent.EXTRA_STREAM, uri);

				startActivityForResult(Intent.createChooser(share, "Compartir vía"), 1);
			}
			return isCreated;
		}

		@Override
		public void onPostExecute(Boolean isCreated) {
			// The activity may have been destroyed while the task ran, so the dialog and toast are
			// only touched while it is alive.
			if (!isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();
				if (!isCreated) Toast.makeText(VerHtml.this,"No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressWaitDialog(VerHtml.this, getString(R.string.generando_pdf), false);
			// Cancelling the dialog cancels the running task with interruption allowed.
			progressDialog.cancelCallback = new DialogCancelListener() {
				@Override
				public void onCancel() {
					exportTask.cancel(true);
				}
			};
			progressDialog.show();

			// The snapshot must be captured here on the UI thread before doInBackground needs it.
			webView.setDrawingCacheEnabled(true);
			webView.buildDrawingCache();
			Bitmap cache = webView.getDrawingCache();
			webSnapshot = cache != null ? Bitmap.createBitmap(cache) : null;

			// A fresh Document is created on every run because a closed iText document cannot be
			// reopened.
			document = new Document(PageSize.A4);
			if (!keysGenerados.contains(nombreEncriptado)) {
				apkStorage = DownloadStorage.getInstance(getApplicationContext()).prepareFile(headerPdf);
				try {
				// The writer must be bound to the document before open() so that content goes to
				// apkStorage.
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(apkStorage));
				writer.setFullCompression();
				document.open();


				setDocumentInfo();
				} catch (DocumentException ex) {
					ex.printStackTrace();
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	public void setDocumentInfo() {                //info del documento
		document.addTitle("Detalle de comprobante");
		document.addSubject(getString(R.string.app_name2));
		document.addAuthor(getString(R.string.app_name2));
		document.addCreator(getString(R.string.app_name2));
	}
	/**
	 * Builds a borderless full-width two-column table: the logo in the left cell and the title
	 * above the current date and time in the right cell.
	 */
	public PdfPTable buildHeaderTable() {
		String currentDate = HelperApp.getCurrentDate("dd/MM/yyyy HH:mm");
		PdfPTable tableHeader = new PdfPTable(2);
		tableHeader.setWidthPercentage(100);
		PdfPCell cell;
		Paragraph paragraphCompany = new Paragraph();
		cell = new PdfPCell();
		// When no logo is found the left cell is still added empty, keeping the two columns in
		// place.
		Image image = new HelperApp(VerHtml.this).getLogoImage(prefijo + "_logo.jpg",emp);
		if (image!=null) {
			// The true flag lets the chunk change the line leading to fit the image height.
			paragraphCompany.add(new Chunk(image, 0, 0, true));
		}
		paragraphCompany.setAlignment(Element.ALIGN_CENTER);
		cell.setPadding(5);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.addElement(paragraphCompany);
		cell.setBorder(Rectangle.NO_BORDER);
		tableHeader.addCell(cell);
		cell = new PdfPCell();
		cell.setPadding(5);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		String titulo = "DETALLE DE COMPROBANTE";
		Paragraph paragraphClient = new Paragraph(titulo,header);
		paragraphClient.setAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.addElement(paragraphClient);
		paragraphClient = new Paragraph(StringViewUtils.concat("",currentDate),contents);
		paragraphClient.setAlignment(Element.ALIGN_CENTER);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.addElement(paragraphClient);
		tableHeader.addCell(cell);
		return tableHeader;
	}
	/**
	 * Wraps the WebView snapshot in a single-column table as one borderless, padded cell.
	 */
	public PdfPTable buildImageTable() throws DocumentException {
		PdfPTable table = new PdfPTable(1);
		PdfPCell cellImage;
		Image myImg;
			// The snapshot is taken on the UI thread in onPreExecute.
			Bitmap bm = webSnapshot;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);//Write the compressed bitmap at the destination specified by filename.
		byte[] byteArray = stream.toByteArray();
			try {
				myImg = Image.getInstance(byteArray);
				myImg.setXYRatio(0.5f);
				// The true flag scales the image to fit the cell width.
				cellImage = new PdfPCell(myImg, true);
				cellImage.setPadding(5);
				cellImage.setBorderWidthTop(0);
				cellImage.setBorderWidthBottom(0);
				cellImage.setBorderWidthLeft(0);
				cellImage.setBorderWidthRight(0);
				table.addCell(cellImage);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return table;
	}

		  @Override
		  public boolean onOptionsItemSelected(MenuItem item) {

		    // Only the share item starts an export; every item still goes on to the superclass
		    // handler.
		    switch (item.getItemId()) {
		      case R.id.action_share:
		        onGalleryClosed();
		        break;
		      default:
		        break;
		    }

		    return super.onOptionsItemSelected(item);
		  }
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// The inflated menu holds the share action; returning true displays it.
			getMenuInflater().inflate(R.menu.menu_gallery, menu);
			return true;
		}



	}
