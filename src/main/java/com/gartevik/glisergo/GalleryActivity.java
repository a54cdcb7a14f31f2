/*
 * Shows the images of one product in a horizontal strip and builds a shareable PDF of them.
 * onCreate reads the server address from the local database and the user, customer and product
 * from the intent extras. It builds the endpoint query and queues a Volley request whose listeners
 * get this activity and fill mediaList. Tapping a thumbnail opens ImageGalleryFragment. Closing
 * that gallery, or the share menu item, starts a PdfTask: the document is opened on the UI thread,
 * filled in the background, and the finished file is offered through a share chooser. cachedKeys
 * lets a repeat share of the same product reuse pdfFile without rebuilding it.
 */
package com.gartevik.glisergo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import adaptadores.GalleryAdapter;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;
import intents.IntentFactory;

import helper.AppController;
import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.Media;
import modelos.UsuarioModel;

/**
 * Host for ImageGalleryFragment; its onGalleryClosed callback is what turns closing the slideshow
 * into a PDF share.
 */
public class GalleryActivity extends AppCompatActivity implements ImageGalleryFragment.GalleryHost {


    /**
     * Fonts for the PDF, sizes in points: titleFont for the header title, subtitleFont for the
     * date line, headerFont for the column labels, labelFont for the product values and
     * sectionFont for the images heading.
     */
    public static final Font titleFont = new Font(Font.FontFamily.UNDEFINED, 14,
            Font.BOLD);
    public static final Font subtitleFont = new Font(Font.FontFamily.UNDEFINED, 13,
            Font.NORMAL);
    public static final Font headerFont = new Font(Font.FontFamily.UNDEFINED, 8,
            Font.BOLD);
    public static final Font labelFont = new Font(Font.FontFamily.UNDEFINED, 12,
            Font.BOLD);
    public static final Font sectionFont = new Font(Font.FontFamily.UNDEFINED, 12,
            Font.BOLD);
    private static final Font dataFont = new Font(Font.FontFamily.UNDEFINED, 8,
            Font.NORMAL);
    public final String tag = GalleryActivity.class.getSimpleName();
    /**
     * Built in onCreate from the stored server address, the info path and the query string.
     */
    public String url = "";
    // Sets
    public ArrayList<Media> mediaList;
    /**
     * Cache keys of PDFs already written by this activity instance; PdfTask checks it both before
     * opening a document and before building one.
     */
    public ArrayList cachedKeys;
    // Dialogs
    public ProgressWaitDialog progressDialog;

    // Widgets
    public RecyclerView recyclerView;
    /**
     * Holds the same list object as mediaList, so entries added to mediaList are the ones the
     * adapter shows.
     */
    public GalleryAdapter adapter;
    public WebView webView;

    // Controls
    public String sessionId;

    // Objects
    public UsuarioModel usuario;
    public ClienteModel cliente;
    // Variables
    public String productCode;
    public String productName;
    /**
     * The file name is the same for every product; only pdfBaseName, used in the share subject and
     * text, carries the product code and name.
     */
    public String pdfFileName;
    public String pdfBaseName;
    public String companyCode;
    /**
     * User id, customer identifier (or web id when the identifier is empty), company code and
     * product code joined with no separator, e.g. "7" + "C12" + "01" + "A5" gives "7C1201A5".
     */
    public String cacheKey;
    /**
     * Chooses the share text in PdfTask: 0, 2 and 3 give the plain file name, any other value adds
     * the customer name.
     */
    public int p_mode;
    /**
     * document, pdfFile and pdfWriter are set by PdfTask.onPreExecute and used by the build
     * methods and doInBackground.
     */
    public Document document;
    public File pdfFile;
    public PdfWriter pdfWriter;
    /**
     * Current task, kept so the progress dialog's cancel callback can reach and cancel it.
     */
    public PdfTask pdfTask;

    // Constants
    public final BaseColor backgroundColor = new BaseColor(250, 250, 250);
    public final BaseColor borderColor = new BaseColor(220, 220, 220);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        String token = HelperApp.getAuthorization(getApplicationContext());
        // Tomamos el parámetro de ambiente de la base de datos local
        String _ip = "";
        // The server address is column 3 of the first SERVER row; with no row it stays empty and
        // the URL starts with the path, and when the lookup throws the text "ocupado" is used as
        // the address.
        try {
            Context context = getApplicationContext();
            Cursor cursor = AppDatabase.getInstance(context)
                    .getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                _ip = cursor.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            _ip = "ocupado";
        }

        String mac = HelperApp.getMacAddress();

        // Get data from extras
        Bundle bundle = getIntent().getExtras();
        usuario = getIntent().getParcelableExtra("usuario");
        cliente = getIntent().getParcelableExtra("cliente");
        // The extras must hold "codigo", "name", "modoproductos" and "operacion" together with the
        // parcelable user and customer; a null product code would fail at the contains call below.
        productCode = bundle.getString("codigo");
        productName = bundle.getString("name");
        p_mode = bundle.getInt("modoproductos");
        int p_operation = bundle.getInt("operacion");
        companyCode = usuario.getPermisos().codigoempresa;
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        appDatabase.getEmpresaNombre(companyCode);


        // A new list on each onCreate, so cached PDFs are only known for the life of this
        // instance.
        cachedKeys = new ArrayList();

        sessionId = usuario.getIdUsuario();
        String clienteIdentify = cliente.getIdentificador();
        cacheKey = sessionId + (clienteIdentify.equals("") ? cliente.getIdweb() : clienteIdentify) + companyCode + productCode;

        this.pdfFileName = "imagenes_producto.pdf";
        this.pdfBaseName = "Imágenes_del_producto_" + productCode + "_" + productName;

        // Setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Only the part before the first underscore is shown and sent to the server, e.g. "A5_2"
        // becomes "A5"; the full productCode still goes into the cache key, the PDF and the file
        // base name.
        String shortCode = productCode;
        if (productCode.contains("_")) {
            String[] codspl = this.productCode.split("_");
            shortCode = codspl[0];
        }
        // The title combines shortCode and productName.
        toolbar.setTitle(StringViewUtils.newBuilderPair(shortCode, " | ").append(productName).toString());
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        // Setup the url endpoint
        String formatoQuery = "?authorization=%s&mac=%s&id=%s&empresa=%s&codigo=%s&operacion=%s&cliente=%s";
        // Values are put into the query as they are, with no URL encoding; the customer value uses
        // the same identifier-or-web-id rule as cacheKey.
        String query = String.format(formatoQuery, token, mac, sessionId, companyCode, shortCode,
                p_operation, clienteIdentify.equals("") ? cliente.getIdweb() : clienteIdentify);
        this.url = _ip + "/apph/get/info/producto" + query;

        webView = findViewById(R.id.html);
        recyclerView = findViewById(R.id.recycler_view);
        // Shown right before the request is queued below.
        progressDialog = new ProgressWaitDialog(this, getString(R.string.obteniendo_imagenes), true);

        mediaList = new ArrayList<>();
        adapter = new GalleryAdapter(this, mediaList);
        // Horizontal strip, not reversed.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The touch listener turns taps on the strip into positions in mediaList.
        recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryTouchListener(getApplicationContext(), recyclerView, new GalleryAdapter.GalleryClickListener() {
            @Override
            public void onGalleryItemClicked(int position) {
                // A tapped thumbnail opens the slideshow of the product's images at that image.
                Bundle galleryArgs = new Bundle();
                // The slideshow gets the whole list and the tapped index; its share option is
                // turned off here because sharing goes through onGalleryClosed instead.
                galleryArgs.putSerializable("images", mediaList);
                galleryArgs.putInt("position", position);
                galleryArgs.putBoolean("share", false);
                ImageGalleryFragment galleryFragment = new ImageGalleryFragment();
                galleryFragment.setArguments(galleryArgs);
                galleryFragment.show(getSupportFragmentManager().beginTransaction(), "slideshow");
            }
        }));


        progressDialog.show();

        // Get the images over an endpoint
        com.android.volley.toolbox.StringRequest imagesRequest = new com.android.volley.toolbox.StringRequest(url,
                new GalleryResponseListener(this), new GalleryErrorListener(this));
        AppController.getInstance().addToRequestQueue(imagesRequest);
    }

    @Override
    public final void onGalleryClosed() {
        // A new task for each call, because one AsyncTask instance can run only once.
        pdfTask = new PdfTask();
        pdfTask.execute();
    }

    /**
     * One-column table: a blank 10pt spacer row, then the "IMÁGENES" heading on a grey fill with
     * its left and right borders removed.
     */
    public final PdfPTable buildImagesHeader() throws DocumentException {
        PdfPTable table = new PdfPTable(1); // 1 columnas.
        table.setWidthPercentage(100); //Width 100%
        table.setPaddingTop(10f); //Space before table

        // Spacing before table
        Paragraph pContent = new Paragraph(" ");
        PdfPCell cell = new PdfPCell();
        cell.addElement(pContent);
        cell.setNoWrap(true);
        cell.setFixedHeight(10f);
        cell.setBorder(0);
        table.addCell(cell);

        Paragraph pCodigo = new Paragraph("IMÁGENES", sectionFont);
        pCodigo.setLeading(0, 1);
        Chunk cCodigo = new Chunk("IMÁGENES", sectionFont);
        Phrase pCodigo1 = new Phrase(cCodigo);

        cell = new PdfPCell(pCodigo1);
        cell.setNoWrap(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(backgroundColor);
        cell.setPadding(8);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderColor(borderColor);

        table.addCell(cell);

        return table;
    }

    /**
     * Called from PdfTask.onPreExecute right after the document is opened; title, subject, author
     * and creator go into the PDF metadata.
     */
    public final void setDocumentInfo() {
        // add meta information
        document.addTitle("Detalle de producto");
        document.addSubject(getString(R.string.app_name2));
        document.addAuthor(getString(R.string.app_name2));
        document.addCreator(getString(R.string.app_name2));
    }

    /**
     * Two equal columns, so each pair of cells added in turn forms one row: two 10pt spacers, the
     * grey column labels, the product code and name, then two 30pt spacers.
     */
    public final PdfPTable buildProductInfoTable() throws DocumentException {
        // Add codigo and descripcion
        PdfPTable tableArticulo = new PdfPTable(2); // 2 columnas.
        tableArticulo.setWidths(new float[]{1, 1});
        tableArticulo.setWidthPercentage(100);
        tableArticulo.setPaddingTop(10f);

        // Spacing before table
        Paragraph pContent = new Paragraph(" ");
        PdfPCell cell = new PdfPCell();
        cell.addElement(pContent);
        cell.setNoWrap(true);
        cell.setFixedHeight(10f);
        cell.setBorder(0);
        tableArticulo.addCell(cell);

        pContent = new Paragraph(" ");
        cell = new PdfPCell();
        cell.addElement(pContent);
        cell.setNoWrap(true);
        cell.setFixedHeight(10f);
        cell.setBorder(0);
        tableArticulo.addCell(cell);

        Chunk cCodigo = new Chunk("CÓDIGO", headerFont);
        Phrase pCodigo1 = new Phrase(cCodigo);

        cell = new PdfPCell(pCodigo1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(backgroundColor);
        cell.setPaddingBottom(10f);
        cell.setPaddingTop(10f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderColor(borderColor);

        tableArticulo.addCell(cell);

        Chunk cDescripcion = new Chunk("DESCRIPCIÓN", headerFont);
        Phrase pDescripcion1 = new Phrase(cDescripcion);

        cell = new PdfPCell(pDescripcion1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(backgroundColor);
        cell.setPaddingBottom(10f);
        cell.setPaddingTop(10f);
        cell.setBorderWidthRight(0f);
        cell.setBorderWidthLeft(0f);
        cell.setBorderColor(borderColor);

        tableArticulo.addCell(cell);


        // The full productCode is printed here, not the shortened one shown in the toolbar.
        Chunk cReplacedCodigo = new Chunk(productCode, labelFont);
        Phrase pReplacedCodigo1 = new Phrase(cReplacedCodigo);

        cell = new PdfPCell(pReplacedCodigo1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(0);

        tableArticulo.addCell(cell);


        Chunk cReplacedDescripcion = new Chunk(productName, labelFont);
        Phrase pReplacedDescripcion1 = new Phrase(cReplacedDescripcion);

        cell = new PdfPCell(pReplacedDescripcion1);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(0);

        tableArticulo.addCell(cell);

        // Spacing before table replaced values
        pContent = new Paragraph(" ");
        cell = new PdfPCell();
        cell.addElement(pContent);
        cell.setNoWrap(true);
        cell.setFixedHeight(30f);
        cell.setBorder(0);
        tableArticulo.addCell(cell);

        pContent = new Paragraph(" ");
        cell = new PdfPCell();
        cell.addElement(pContent);
        cell.setNoWrap(true);
        cell.setFixedHeight(30f);
        cell.setBorder(0);
        tableArticulo.addCell(cell);

        return tableArticulo;
    }

    /**
     * Column count is the number of image entries capped at 5: e.g. 7 entries with 1 non-image
     * gives 7 - 1 = 6, capped to 5 columns. Widths are relative and equal in every case; only the
     * total width changes, 40% for one image and 70% for two.
     */
    public final PdfPTable buildImagesTable() throws DocumentException {
        int images = 0;
        for (int i = 0, count = this.mediaList.size(); i < count; i++) {
            if (!this.mediaList.get(i).isImage()) {
                images++;
            }
        }
        images = this.mediaList.size() - images;
        if (images > 5) {
            images = 5;
        }
        PdfPTable table = new PdfPTable(images);
        switch (images) {
            case 1:
                table.setWidths(new float[]{40});
                table.setWidthPercentage(40);
                break;
            case 2:
                table.setWidths(new float[]{40, 40});
                table.setWidthPercentage(70);
                break;
            case 3:
                table.setWidths(new float[]{40, 40, 40});
                table.setWidthPercentage(100);
                break;
            case 4:
                table.setWidths(new float[]{40, 40, 40, 40});
                table.setWidthPercentage(100);
                break;
            case 5:
                table.setWidths(new float[]{70, 70, 70, 70, 70});
                table.setWidthPercentage(100);
                break;
            default:
                break;
        }

        // Walks mediaList until `images` image entries are met and adds a cell for each of them.
        // An image whose download throws IOException is logged and gets no cell.
        for (int i = 0, seen = 0; i < this.mediaList.size() && seen < images; i++) {
            if (this.mediaList.get(i).isImage()) {
                seen++;
                try {
                    // Image.getInstance fetches the image over the network from its URL; this runs
                    // on the background thread because doInBackground is the caller.
                    Image image = Image.getInstance(new URL(this.mediaList.get(i).getUrl()));
                    image.scaleToFit(50, 50);
                    // With fit set to true the image is scaled to the cell, and the cell is 200pt
                    // high with 5pt padding and no borders.
                    PdfPCell cell = new PdfPCell(image, true);
                    cell.setFixedHeight(200);
                    cell.setPadding(5);
                    cell.setBorderWidthTop(0f);
                    cell.setBorderWidthBottom(0f);
                    cell.setBorderWidthLeft(0f);
                    cell.setBorderWidthRight(0f);
                    table.addCell(cell);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return table;
    }

    /**
     * Two columns: the company logo on the left, the title and the current time on the right.
     */
    public final PdfPTable buildHeaderTable() {
        // Day/month/year with hours and minutes.
        String currDate = HelperApp.getCurrentDate("dd/MM/yyyy HH:mm");

        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);
        Paragraph paragraph = new Paragraph();
        PdfPCell cell = new PdfPCell();

        HelperApp<GalleryActivity> storage = new HelperApp<>(GalleryActivity.this);
        // The logo is looked up by the file name sessionId + "_logo.jpg" and the company code;
        // when none is returned the left cell holds only an empty paragraph.
        Image logo = storage.getLogoImage(sessionId + "_logo.jpg", this.companyCode);
        if (logo != null) {
            paragraph.add(new Chunk(logo, 0, 0, true));
        }
        paragraph.setAlignment(Element.ALIGN_CENTER);

        cell.setPadding(5);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.addElement(paragraph);
        cell.setBorder(0);
        table.addCell(cell);

        cell = new PdfPCell();
        cell.setPadding(5);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        paragraph = new Paragraph("DETALLE DE PRODUCTO", titleFont);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        cell.setBorder(0);
        cell.addElement(paragraph);

        paragraph = new Paragraph("Detalle de Producto al: " + currDate, subtitleFont);
        paragraph.setAlignment(Element.ALIGN_CENTER);
        cell.setBorder(0);
        cell.addElement(paragraph);
        table.addCell(cell);

        return table;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The share action runs the same path as closing the slideshow, so it also builds or
        // reuses the PDF and opens the chooser.
        if (item.getItemId() == R.id.action_share) {
            onGalleryClosed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Raw AsyncTask: onPreExecute runs on the UI thread and opens the document, doInBackground
     * builds and shares it, onPostExecute dismisses the dialog and reports failure. Its
     * progressDialog field hides the activity's field of the same name.
     */
    public final class PdfTask extends AsyncTask {

        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            String title = GalleryActivity.this.getString(R.string.generando_pdf);

            progressDialog = new ProgressWaitDialog(GalleryActivity.this, title, false);
            progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    // Cancelling with interruption marks a running generation cancelled, so it
                    // opens no chooser and its PDF is not kept as made.
                    GalleryActivity.this.pdfTask.cancel(true);
                }
            };
            progressDialog.show();
            // A fresh Document on every run; when the key is already cached it is never opened or
            // used.
            GalleryActivity.this.document = new Document(PageSize.A4); // Establecemos la hoja página A4.

            // When cached, no file or writer is made, so the pdfFile from the earlier run is what
            // gets shared.
            boolean exists = cachedKeys.contains(cacheKey);

            if (!exists) {
                DownloadStorage storage = DownloadStorage.getInstance(GalleryActivity.this
                        .getApplicationContext());
                GalleryActivity.this.pdfFile = storage.prepareFile(pdfFileName);

                try {
                    // The writer ties the document to the output file and must exist before
                    // open(); a failure here is only printed and the document stays unopened.
                    GalleryActivity.this.pdfWriter = PdfWriter.getInstance(GalleryActivity.this.document,
                            new FileOutputStream(GalleryActivity.this.pdfFile));
                    GalleryActivity.this.pdfWriter
                            .setFullCompression();
                    GalleryActivity.this.document.open(); // Abrimos el fichero pdf.

                    setDocumentInfo();
                } catch (DocumentException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final Object doInBackground(Object[] par) {
            boolean success;

            // Same check as in onPreExecute; cachedKeys only changes inside doInBackground, so
            // both checks agree for one run.
            if (!cachedKeys.contains(cacheKey)) {
                try {
                    PdfPTable tableHeader = buildHeaderTable();
                    if (p_mode == -1 || p_mode == 1) {
                        AppDatabase appDatabase = AppDatabase.getInstance(GalleryActivity.this);
                        String idcliente = cliente.getIdentificador().equals("") ? cliente.getIdweb() :
                                cliente.getIdentificador();

                        /* Seteo de campos */
                        String igNombre = cliente.getName();
                        String igname = String.format("%s", igNombre);

                        String igDireccion = cliente.getAddress();
                        String igAddress = String.format("%s", igDireccion);

                        String igCodPos = cliente.getCodigoPostal().isEmpty() ? "----" :
                                cliente.getCodigoPostal();
                        String igCiudad = cliente.getLocation();
                        String igProv = cliente.getProvince();
                        String igLcpr = String.format("(%s) - %s - %s", igCodPos, igCiudad, igProv);

                        String tipoResp = cliente.getTipoResponsable();
                        tipoResp = appDatabase.getTipoRes(tipoResp);

                        String igCuit = cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente
                                .getCuit();
                        String igCuitTipRes = String.format("%s", igCuit);

                        String empresa = appDatabase.getEmpresaNombre(usuario.getPermisos().codigoempresa);
                    }

                    try {
                        // Content goes in this order: header, product table, images heading,
                        // images table, then the HTML text of the first media entry parsed by
                        // XMLWorker. With an empty mediaList an exception ends this block, the
                        // outer catch sets success to false and the toast is shown.
                        GalleryActivity.this.document.newPage();
                        GalleryActivity.this.document.add(tableHeader);
                        GalleryActivity.this.document.add(buildProductInfoTable());
                        GalleryActivity.this.document.add(buildImagesHeader());
                        GalleryActivity.this.document.add(buildImagesTable());

                        // HTML
                        XMLWorkerHelper.getInstance()
                                .parseXHtml(pdfWriter, document, new StringReader(mediaList.get(0)
                                        .getObs()));
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    // close() finishes writing the PDF to pdfFile.
                    GalleryActivity.this.document.close();

                    // The key is recorded only after close(), so a run that throws before this
                    // point, or that the user cancelled, is done in full again on the next share.
                    if (!isCancelled() && !GalleryActivity.this.cachedKeys.contains(String.valueOf(cacheKey)))
                        GalleryActivity.this.cachedKeys.add(String.valueOf(cacheKey));

                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            } else {
                success = true;
            }

            // A share that the user cancelled opens no chooser.
            if (success && !isCancelled()) {
                Intent share = IntentFactory.create(Intent.ACTION_SEND, "application/pdf",
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Modes 0, 2 and 3 share only the file name; any other mode adds the customer name
                // to the subject and text.
                if (p_mode == 0 || p_mode == 2 || p_mode == 3) {
                    share.putExtra(Intent.EXTRA_SUBJECT, String.format("%s",
                            StringViewUtils.appendBoth(new StringBuilder(), pdfBaseName, ".pdf")));
                    share.putExtra(Intent.EXTRA_TEXT, String.format("%s", StringViewUtils.appendBoth(new StringBuilder(), pdfBaseName, ".pdf")));
                } else {
                    share.putExtra(Intent.EXTRA_SUBJECT, String.format("%s | %s", StringViewUtils.appendBoth(new StringBuilder(), pdfBaseName, ".pdf"), cliente.getName()));
                    share.putExtra(Intent.EXTRA_TEXT, String.format("%s del cliente %s", StringViewUtils.appendBoth(new StringBuilder(), pdfBaseName, ".pdf"), cliente.getName()));
                }

                Uri pdfURI;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pdfURI = FileProvider.getUriForFile(GalleryActivity.this, GalleryActivity.this.getApplicationContext()
                            .getPackageName() + ".fileprovider", pdfFile);
                } else {
                    pdfURI = Uri.fromFile(pdfFile);
                }
                share.putExtra(Intent.EXTRA_STREAM, pdfURI);

                // Request code 1, wrapped in a chooser titled "Compartir vía".
                GalleryActivity.this.startActivityForResult(Intent.createChooser(share, "Compartir vía"), 1);
            }
            // Boxed into a Boolean, which onPostExecute casts back.
            return success;
        }

        @Override
        public final void onPostExecute(Object complete) {
            Boolean success = (Boolean) complete;
            Activity context = GalleryActivity.this;
            // The dialog and the toast need a live activity, so nothing is done once it is
            // destroyed.
            if (!context.isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Shown for any failure while building; a cached share or a cancelled run does not
                // reach this toast.
                if (!success) {
                    Toast.makeText(GalleryActivity.this, "No se pudo compartir. Intente " +
                            "nuevamente", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
