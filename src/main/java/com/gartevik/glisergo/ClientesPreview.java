/*
 * Shows the client list as pages in a ViewPager and, on the share action, writes the same pages to
 * an A4 PDF that is handed to a share chooser. onCreate takes the full list and the grouped map
 * from static fields of ClienteLista, splits them into pages by an estimated row count, and passes
 * those pages to ClientePagerAdapter. PdfShareTask opens the document and its writer on the UI
 * thread. In the background it then adds, for each page, a report header, an optional group
 * header, the clients table and a footer, and launches the chooser. The pages list, option,
 * usuario and the pdf fields are instance state that every table builder reads.
 */
package com.gartevik.glisergo;

import adaptadores.UiHelpers;
import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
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
import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import adaptadores.ClientePagerAdapter;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;
import helper.DownloadStorage;
import helper.HelperApp;
import intents.IntentFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.UsuarioModel;

public class ClientesPreview extends AppCompatActivity {
    /**
     * Static, so every instance shares it; onCreate sets it before any share can prepare the file.
     */
    public static String outputFileName;
    public ViewPager pager;
    /**
     * Holds one inner list per screen page and per PDF page. The adapter and createClientsTable
     * read the same lists, so screen page n and PDF page n hold the same clients. In grouped mode
     * a small group's own list from groupedClientes is stored here, not a copy.
     */
    public ArrayList<ArrayList<ClienteModel>> pages;
    public ClientePagerAdapter pagerAdapter;
    public ViewPagerArrowIndicator pagerIndicator;
    public String filtros;
    /**
     * doInBackground sets it to the build result; while it is true, later shares skip building and
     * resend pdfFile.
     */
    public boolean pdfGenerated = false;
    public Document pdfDocument;
    public File pdfFile;
    public String pdfTitle;

    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Maps a group key to an ArrayList<ClienteModel>; grouped pages are built in this map's
     * insertion order.
     */
    public LinkedHashMap groupedClientes;
    public UsuarioModel usuario;
    public ArrayList<ClienteModel> clientes;
    public ClienteModel cliente;

    /**
     * Set only in onPreExecute, before a build; createClientsTable pads each page's table up to
     * this many rows.
     */
    public int rowsPerPage;
    /**
     * The row budget per page for the pagination loops, counted in estimated printed rows rather
     * than clients.
     */
    public int itemsPerPage;
    /**
     * 0 builds one flat list; any other value builds grouped pages, each with a group header in
     * the PDF.
     */
    public int option;

    /**
     * Lets the inner task and the anonymous classes pass the activity where a Context is needed.
     */
    public final ClientesPreview self = this;

    public static final Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    public static final Font subtitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL);
    public static final Font columnHeaderFont = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.BOLD);
    public static final Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);

    static {
        new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.RED);
        new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.GREEN);
    }

    public static final Font cellFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
    /**
     * White text, meant for the dark gray and gray bands drawn by createGroupHeaderTable.
     */
    public static final Font sectionTitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.WHITE);
    public static final Font sectionSubtitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.WHITE);

    /**
     * onPreExecute must open pdfDocument before doInBackground runs, because the background step
     * fails the build when the document is not open. onPostExecute only dismisses the dialog and
     * reports failure.
     */
    public final class PdfShareTask extends AsyncTask<Void, Void, Boolean> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(self, getString(R.string.generando_pdf), false);
            progressDialog.show();

            // Each share builds the PDF until one build succeeds. Later shares in this activity
            // send the file that was already written.
            if (!pdfGenerated) {
                pdfDocument = new Document(PageSize.A4);
                pdfFile = DownloadStorage.getInstance(getApplicationContext()).prepareFile(outputFileName);
                // A4 is 842 points high, so 842 / 30 gives 28 after the int cast; every page's
                // table is padded to 28 rows.
                rowsPerPage = (int) (PageSize.A4.getHeight() / 30);
                try {
                    // If the file cannot be opened or the writer fails, the document stays closed.
                    // doInBackground then reports failure and pdfGenerated stays false, so the
                    // next share tries again from scratch.
                    PdfWriter.getInstance(pdfDocument, new FileOutputStream(pdfFile)).setFullCompression();
                    pdfDocument.open();
                    setDocumentMetadata();
                } catch(DocumentException de) {
                    de.printStackTrace();
                } catch(FileNotFoundException fe) {
                    fe.printStackTrace();
                }
            }
        }

        @Override
        public final Boolean doInBackground(Void... voids) {
            boolean result;
            if (!pdfGenerated) {
                try {
                    if (!pdfDocument.isOpen()) throw new DocumentException("Document not open");
                    // Built once and added to every page, so the logo is decoded and recompressed
                    // only once per build.
                    PdfPTable headerTable = createReportHeaderTable();
                    // Slots: 0 holds the user id and name, 1 the active filters, 2 the clients on
                    // this page out of the total, and 3 the page number out of the page count.
                    // createFooterTable reads them in the order 0, 2, 1, 3.
                    String[] infoFooter = new String[4];
                    infoFooter[0] = "("+usuario.getIdUsuario()+") "+usuario.getName();
                    infoFooter[1] = filtros;
                    for (int page=0; page<pagerAdapter.getCount(); page++) {
                        try {
                            // Each adapter page becomes exactly one PDF page, started explicitly
                            // before its header is added.
                            pdfDocument.newPage();
                            pdfDocument.add(headerTable);

                            // A grouped page holds clients of a single group, so the first
                            // client's province and locality label the whole page.
                            if (option != 0) {
                                String prov = pages.get(page).get(0).getProvince();
                                String loc = pages.get(page).get(0).getLocation();
                                PdfPTable ProvLocTable = createGroupHeaderTable(prov, loc);
                                pdfDocument.add(ProvLocTable);
                            }

                            PdfPTable table = createClientsTable(page);
                            pdfDocument.add(table);
                            // Example: the third of 6 pages, holding 25 of 130 clients, gets "(25
                            // de 130)" and "(3 de 6)".
                            infoFooter[2] = "("+pages.get(page).size()+" de "+clientes.size()+")";
                            infoFooter[3] = "("+(page+1)+ " de "+pages.size()+")";
                            PdfPTable footerTable = createFooterTable(infoFooter);
                            pdfDocument.add(footerTable);

                        } catch (DocumentException de) {
                            // A failure on one page is only logged and the loop moves on, so the
                            // build can still succeed with that page incomplete.
                            de.printStackTrace();
                        }
                    }
                    pdfDocument.close();
                    result = true;
                } catch (Exception e) {
                    // Any other failure closes the document so the writer lets go of the file, and
                    // the build counts as failed.
                    e.printStackTrace();
                    try {
                        pdfDocument.close();
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                    pdfGenerated = false;
                    result = false;
                }
            } else {
                result = true;
            }
            // This also covers the already-built branch, where result is true without anything
            // being written.
            pdfGenerated = result;
            if (!result) return false;

            Intent intentShareFile = IntentFactory.create(Intent.ACTION_SEND, "application/pdf", 1);
            String titMsg = StringViewUtils.appendBoth(new StringBuilder(), pdfTitle, ".pdf");
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, String.format("%s", titMsg));
            String msgText = StringViewUtils.appendBoth(new StringBuilder(), pdfTitle, ".pdf");
            intentShareFile.putExtra(Intent.EXTRA_TEXT, String.format("%s", msgText));
            // The recipient is prefilled only when the selected client has a non-empty mail.
            if (!cliente.getMail().equals("")) intentShareFile.putExtra(Intent.EXTRA_EMAIL, new String[] {cliente.getMail()});

            // Up to API 23 a plain file Uri is attached. Newer versions share through the
            // FileProvider authority built as package name plus ".fileprovider", with a read grant
            // so the receiving app can open the file.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
            else {
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri targetUri = FileProvider.getUriForFile(self, self.getApplicationContext().getPackageName() + ".fileprovider", pdfFile);
                intentShareFile.putExtra(Intent.EXTRA_STREAM, targetUri);
            }
            startActivity(Intent.createChooser(intentShareFile, "Compartir vía"));

            return result;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            // Skipped once the activity is destroyed, since the dialog and the toast need a live
            // window.
            if (!isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!result) {
                    Toast.makeText(self, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // Only phones are locked to portrait; tablets keep free rotation.
        if (! isTablet){
            //mantener el activity en portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        Intent intent = getIntent();
        // Both the full list and the grouping come from static fields of ClienteLista, so that
        // screen must have filled them before this activity starts.
        clientes = (ArrayList) ClienteLista.clientListFull;
        usuario = intent.getParcelableExtra("usuario");
        cliente = intent.getParcelableExtra("cliente");

        HashMap typeMap = (HashMap) intent.getSerializableExtra("pyl");
        groupedClientes = ClienteLista.clientesPorGrupo;

        // A missing extra defaults to 0, which selects the flat, ungrouped layout.
        option = intent.getIntExtra("opcion", 0);
        filtros = intent.getStringExtra("filtros");
        outputFileName = "lista_clientes.pdf";
        pdfTitle = "Listado_de_clientes";

        // Grouped output gets a title built from the base title and "_por_grupos", which is also
        // used in the share subject and text.
        if (option != 0) pdfTitle = StringViewUtils.appendBoth(new StringBuilder(), pdfTitle, "_por_grupos");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asks for both storage permissions when write access is missing; page building continues
        // without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }

        ArrayList<ClienteModel> tempList = new ArrayList<>();
        pages = new ArrayList<>();
        itemsPerPage = 10;


        HelperApp helper = new HelperApp<>(this);
        // The flat layout asks for a budget based on 55 and the grouped one on 50; the grouped
        // pages also carry a group header.
        if (option == 0 ){
            itemsPerPage = helper.getPageSize(55);
        } else {
            itemsPerPage = helper.getPageSize(50);
        }

        if (option == 0) { /*no grouped version*/
            // limite counts the estimated printed rows of the page being filled and is reset to 0
            // when a new page starts.
            int limite = 0;
            for (ClienteModel newClient : clientes) {
                // The check runs before the current client's rows are counted. A client that
                // pushes the count past the budget stays on the current page and the next client
                // opens a new one, so a page can end a few rows over itemsPerPage.
                if (limite < itemsPerPage) {
                    tempList.add(newClient);
                } else {
                    pages.add(tempList);
                    tempList = new ArrayList<>();
                    tempList.add(newClient);
                    limite = 0;
                }
                // cada domicilio extra ocupa un renglón más
                if (newClient.getDomicilioEntregaModel() != null) {
                    // A client with 3 delivery addresses adds 2 here and 1 just below, 3 rows in
                    // all; a client with none counts 1.
                    limite = limite + newClient.getDomicilioEntregaModel().length - 1;
                }
                limite++;
                // una línea demasiado larga se divide en dos renglones
                int p = newClient.getName().length()
                        + newClient.getLocation().length()
                        + newClient.getProvince().length()
                        + newClient.getListapre().length()
                        + 50;
                // p exceeds 120 when the four texts total more than 70 characters. A name of 40, a
                // locality of 20, a province of 12 and a list of 3 give 75 + 50 = 125, so one more
                // row is counted.
                if (p > 120) limite++;
            }
            // The last partial page is always added, so an empty client list still yields one
            // empty page.
            pages.add(tempList);
        } else { /*grouped version*/
            // Each group starts on a fresh page, so no page mixes groups; the PDF's group header
            // relies on this when it reads a page's first client.
            for (Map.Entry entry: (Set<Map.Entry>) groupedClientes.entrySet()) {
                ArrayList<ClienteModel> todosDelGrupo = (ArrayList<ClienteModel>) entry.getValue();
                // This compares the client count, not the row count. A group with fewer clients
                // than the budget stays on one page even when addresses or long lines push its
                // rows past the budget.
                if (todosDelGrupo.size() < itemsPerPage) {
                    pages.add(todosDelGrupo);
                } else {
                    // Larger groups are cut with the same row accounting as the flat list, and
                    // their last partial page is kept.
                    int limite = 0;
                    tempList = new ArrayList<>();
                    for (ClienteModel newClient: todosDelGrupo) {
                        if (limite < itemsPerPage) {
                            tempList.add(newClient);
                        } else {
                            pages.add(tempList);
                            tempList = new ArrayList<>();
                            tempList.add(newClient);
                            limite = 0;
                        }
                        // cada domicilio extra ocupa un renglón más
                        if (newClient.getDomicilioEntregaModel() != null) {
                            limite = limite + newClient.getDomicilioEntregaModel().length - 1;
                        }
                        limite++;
                        // una línea demasiado larga se divide en dos renglones
                        int p = newClient.getName().length()
                                + newClient.getLocation().length()
                                + newClient.getProvince().length()
                                + newClient.getListapre().length()
                                + 50;
                        if (p > 120) limite++;

                    }
                    pages.add(tempList);
                }
            }
        }
        pagerIndicator = findViewById(R.id.viewPagerArrowIndicator);

        pager = findViewById(R.id.pager);
        // The adapter gets the same pages the PDF uses, plus the total client count and filters,
        // so the preview matches the shared file page for page.
        pagerAdapter = new ClientePagerAdapter(self, usuario, pages, option, clientes.size(), filtros);

        pager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(pager);
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.getWidth();
                pager.getHeight();
            }
        });
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // Printing is not offered on this screen, so the menu item is hidden and only home and
        // share remain.
        MenuItem item = menu.findItem(R.id.action_print);
        item.setVisible(false);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_home:
                HelperApp.openHome(self, HelperApp.getScreenType(self, usuario), "", usuario);
                break;
            case R.id.action_share:
                // Each press runs a new task; after one successful build the task only resends the
                // existing file.
                new PdfShareTask().execute();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after pdfDocument.open(). The title is pdfTitle, and the app name string fills
     * subject, author and creator.
     */
    public final void setDocumentMetadata() {
        pdfDocument.addTitle(pdfTitle);
        pdfDocument.addSubject(getString(R.string.app_name2));
        pdfDocument.addAuthor(getString(R.string.app_name2));
        pdfDocument.addCreator(getString(R.string.app_name2));
    }

    /**
     * Builds a two-column header: the logo on the left, and the title with the date and time of
     * the build on the right. Every page carries the same build timestamp.
     */
    public final PdfPTable createReportHeaderTable() {
        String fecha = HelperApp.getCurrentDate("dd/MM/yyyy HH:mm");
        PdfPTable tabla = new PdfPTable(2);
        tabla.setWidthPercentage(100.0f);

        Paragraph cap1 = new Paragraph();
        PdfPCell celda1_1 = new PdfPCell();

        StringBuilder sb = new StringBuilder();
        String logoFileName = StringViewUtils.appendUserCode(usuario, sb, "_logo.jpg");
        String empresa = usuario.getPermisos().codigoempresa;
        // The cast requires getLogoDrawable to return a BitmapDrawable. The bitmap is re-encoded
        // as JPEG at quality 100 because iText's Image is created from encoded bytes.
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) HelperApp.getLogoDrawable(self, "add_logo_", logoFileName, empresa)).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Image logo = null;
        try {
            logo = Image.getInstance(byteArray);
            logo.setAlignment(30);
            // Stretched to a third of the A4 width and a tenth of its height, about 198 by 84
            // points, whatever the bitmap's aspect ratio.
            logo.scaleAbsolute(PageSize.A4.getWidth() / 3f, PageSize.A4.getHeight() / 10f);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the image could not be built, the left cell is added empty and the header still
        // renders.
        if (logo != null) cap1.add(new Chunk(logo, 0,0, true));
        cap1.setAlignment(Paragraph.ALIGN_CENTER);
        celda1_1.setPadding(5.0f);
        celda1_1.setHorizontalAlignment(Element.ALIGN_CENTER);
        celda1_1.addElement(cap1); tabla.addCell(celda1_1);
        PdfPCell celda1_2  = new PdfPCell();
        celda1_2.setPadding(5.0f);
        celda1_2.setHorizontalAlignment(Element.ALIGN_CENTER);
        celda1_2.setVerticalAlignment(Element.ALIGN_MIDDLE);

        Paragraph cap2 = new Paragraph("LISTA DE CLIENTES", titleFont);
        cap2.setAlignment(Paragraph.ALIGN_CENTER);
        celda1_2.addElement(cap2);
        Paragraph text = new Paragraph(StringViewUtils.concat("Lista de Clientes al: ", fecha), subtitleFont);
        text.setAlignment(Paragraph.ALIGN_CENTER);
        celda1_2.addElement(text); tabla.addCell(celda1_2);
        return tabla;
    }

    /**
     * bookmark is an index into pages. The widths 4:3:3:2:1 give the name column 4/13 of the
     * table, about 31 percent.
     */
    public final PdfPTable createClientsTable(int bookmark) throws DocumentException {
        PdfPTable table = new PdfPTable(5);
        float[] widths = new float[] {4f, 3f, 3f, 2f, 1f};
        table.setWidths(widths);
        table.setWidthPercentage(100);

        Paragraph headerImg = new Paragraph();

        Paragraph headerIdClient = new Paragraph("NOMBRE", columnHeaderFont);
        // Header cells drop their top border and keep only the outer left or right edge plus the
        // bottom, so the five headers read as one ruled band.
        PdfPCell header_1 = new PdfPCell();
        header_1.setBorderWidthTop(0f);
        header_1.setBorderWidthRight(0f);
        headerIdClient.setAlignment(Element.ALIGN_LEFT);
        header_1.addElement(headerIdClient);
        table.addCell(header_1);

        PdfPCell header_2 = new PdfPCell();
        header_2.setBorderWidthTop(0f);
        header_2.setBorderWidthLeft(0f);
        header_2.setBorderWidthRight(0f);
        Paragraph headerName = new Paragraph("DOMICILIO", columnHeaderFont);
        headerName.setAlignment(Element.ALIGN_LEFT);
        header_2.addElement(headerName);
        table.addCell(header_2);

        PdfPCell header_3 = new PdfPCell();
        header_3.setBorderWidthTop(0f);
        header_3.setBorderWidthLeft(0f);
        header_3.setBorderWidthRight(0f);
        Paragraph headerLocality = new Paragraph("LOCALIDAD", columnHeaderFont);
        headerLocality.setAlignment(Element.ALIGN_LEFT);
        header_3.addElement(headerLocality);
        table.addCell(header_3);

        PdfPCell header_4 = new PdfPCell();
        header_4.setBorderWidthTop(0f);
        header_4.setBorderWidthLeft(0f);
        header_4.setBorderWidthRight(0f);
        Paragraph headerProvince = new Paragraph("PROVINCIA", columnHeaderFont);
        headerProvince.setAlignment(Element.ALIGN_LEFT);
        header_4.addElement(headerProvince);
        table.addCell(header_4);

        PdfPCell header_5 = new PdfPCell();
        header_5.setBorderWidthTop(0f);
        header_5.setBorderWidthLeft(0f);
        Paragraph headerCost = new Paragraph("LISTA", columnHeaderFont);
        headerCost.setAlignment(Element.ALIGN_LEFT);
        header_5.addElement(headerCost);
        table.addCell(header_5);

        Paragraph text;
        String linea = "";
        for (ClienteModel c: pages.get(bookmark)) {
            // Shows the filter key when the client has one, otherwise the idweb, as "key | name".
            String sKeyword = c.getKeyToFilter().equals("") ? c.getIdweb() : c.getKeyToFilter();
            String name = c.getName();
            linea = StringViewUtils.concat3(sKeyword, " | ", name);
            // Data cells keep only the left edge on the first column and the right edge on the
            // last. The rows form a framed block without inner lines.
            PdfPCell datos_counter_1 = new PdfPCell();
            text = new Paragraph(linea, cellFont);
            text.setAlignment(Element.ALIGN_LEFT);
            datos_counter_1.addElement(text);
            datos_counter_1.setBorderWidthTop(.0f);
            datos_counter_1.setBorderWidthRight(.0f);
            datos_counter_1.setBorderWidthBottom(.0f);
            datos_counter_1.setPaddingTop(0f);
            datos_counter_1.setPaddingRight(5f);
            datos_counter_1.setPaddingBottom(0f);
            datos_counter_1.setPaddingLeft(5f);
            table.addCell(datos_counter_1);
            String address = "";
            if (c.getDomicilioEntregaModel() != null){
                 // Arrays.asList wraps the client's own array, so sorting reorders that array in
                 // place; the order comes from DomicilioEntregaModel's compareTo.
                 List<DomicilioEntregaModel> sorted = Arrays.asList(c.getDomicilioEntregaModel());
                 Collections.sort(sorted);
                 int counter = 0;
                 for (DomicilioEntregaModel d: sorted){
                     // Addresses are joined with a newline between them and none after the last,
                     // so three addresses fill three lines of one cell; a client without addresses
                     // gets an empty cell.
                     if (counter == sorted.size()-1) address = StringViewUtils.newBuilder(address).append(d.getDomicilio()).toString();
                     else address = StringViewUtils.newBuilder(address).append(d.getDomicilio()).append("\n").toString();
                     counter++;
                 }
            }
            PdfPCell datos_domicilio = new PdfPCell();
            Paragraph par = new Paragraph(address, cellFont);
            par.setAlignment(Element.ALIGN_LEFT);
            datos_domicilio.addElement(par);
            datos_domicilio.setBorderWidth(.0f);
            datos_domicilio.setPaddingTop(0f);
            datos_domicilio.setPaddingRight(5f);
            datos_domicilio.setPaddingBottom(0f);
            datos_domicilio.setPaddingLeft(5f);
            // The address cell goes to AppUtils.addCellAndReturnEmpty, and the returned cell
            // becomes the locality column; the same chain then gives the province and list cells.
            PdfPCell datos_localidad = AppUtils.addCellAndReturnEmpty(table, datos_domicilio);
            Paragraph localidad = new Paragraph(c.getLocation(), cellFont);
            localidad.setAlignment(Element.ALIGN_LEFT);
            datos_localidad.addElement(localidad);
            datos_localidad.setBorderWidth(.0f);
            datos_localidad.setPaddingTop(0f);
            datos_localidad.setPaddingRight(5f);
            datos_localidad.setPaddingBottom(0f);
            datos_localidad.setPaddingLeft(5f);
            PdfPCell datos_provincia = AppUtils.addCellAndReturnEmpty(table, datos_localidad);
            Paragraph provincia = new Paragraph(c.getProvince(), cellFont);
            provincia.setAlignment(Element.ALIGN_LEFT);
            datos_provincia.addElement(provincia);
            datos_provincia.setBorderWidth(.0f);
            datos_provincia.setPaddingTop(0f);
            datos_provincia.setPaddingRight(5f);
            datos_provincia.setPaddingBottom(0f);
            datos_provincia.setPaddingLeft(5f);
            PdfPCell datos_lista = AppUtils.addCellAndReturnEmpty(table, datos_provincia);
            Paragraph lista = new Paragraph(c.getListapre(), cellFont);
            lista.setAlignment(Element.ALIGN_LEFT);

            datos_lista.addElement(lista);
            datos_lista.setBorderWidthTop(.0f);
            datos_lista.setBorderWidthLeft(.0f);
            datos_lista.setBorderWidthBottom(.0f);
            datos_lista.setPaddingTop(0f);
            datos_lista.setPaddingRight(5f);
            datos_lista.setPaddingBottom(0f);
            table.addCell(datos_lista);
        }
        //this will add the empty cells to complete the table
        //where i need a fixed number of rows per page



        for (int i=pages.get(bookmark).size(); i<rowsPerPage; i++){
            // Adds blank five-cell rows from the page's client count up to rowsPerPage; a page of
            // 20 clients with 28 rows per page gets 8 blank rows. The count uses clients, not
            // printed lines, so pages with multi-address clients get the same padding, and pages
            // at or above rowsPerPage get none.
            PdfPCell celdaTmp = new PdfPCell();
            Paragraph pTmp = new Paragraph(" ", cellFont);
            celdaTmp.addElement(pTmp);
            celdaTmp.setBorderWidthTop(.0f);
            celdaTmp.setBorderWidthRight(.0f);
            celdaTmp.setBorderWidthBottom(.0f);
            celdaTmp.setPaddingTop(5f);
            celdaTmp.setPaddingRight(5f);
            celdaTmp.setPaddingBottom(0f);
            celdaTmp.setPaddingLeft(5f);
            table.addCell(celdaTmp);
            celdaTmp = new PdfPCell();
            AppUtils.addBorderedParagraph(" ", cellFont, celdaTmp, .0f, .0f);
            AppUtils.setPadding(celdaTmp, 5, 0, 5);
            celdaTmp = AppUtils.addCellAndReturnEmpty(table, celdaTmp);
            AppUtils.addBorderedParagraph(" ", cellFont, celdaTmp, .0f, .0f);
            AppUtils.setPadding(celdaTmp, 5, 0, 5);
            celdaTmp = AppUtils.addCellAndReturnEmpty(table, celdaTmp);
            AppUtils.addBorderedParagraph(" ", cellFont, celdaTmp, .0f, .0f);
            AppUtils.setPadding(celdaTmp, 5, 0, 5);
            celdaTmp = AppUtils.addCellAndReturnEmpty(table, celdaTmp);
            pTmp = new Paragraph(" ", cellFont);
            celdaTmp.addElement(pTmp);
            celdaTmp.setBorderWidthTop(.0f);
            celdaTmp.setBorderWidthLeft(.0f);
            celdaTmp.setBorderWidthBottom(.0f);
            celdaTmp.setPaddingTop(0f);
            celdaTmp.setPaddingRight(5f);
            celdaTmp.setPaddingBottom(0f);
            celdaTmp.setPaddingLeft(5f);
            table.addCell(celdaTmp);
        }
        return table;
    }

    /**
     * Two columns at 0.7:2, each bold label paired with its value. The parameter shadows the
     * filtros field and is the four-slot array built in doInBackground.
     */
    public final PdfPTable createFooterTable(String[] filtros) throws DocumentException {
        PdfPTable tabla = new PdfPTable(2);
        float[] widths = new float[] {.7f, 2.0f};
        tabla.setWidths(widths);
        tabla.setWidthPercentage(100);

        PdfPCell celda1_1, celda1_2, celda2_1, celda2_2, celda3_1;
        Paragraph par = new Paragraph("Usuario: ", columnHeaderFont);
        // The first row keeps a top border and 5-point top padding to separate the footer from the
        // clients table; the rows below drop their top borders.
        celda1_1 = AppUtils.createPaddedCell(par, 5.0f, 5.0f, 0f, 5.0f);
        celda1_1.setBorderWidthBottom(0f);
        celda1_1.setBorderWidthRight(0f);
        tabla.addCell(celda1_1);
        par = new Paragraph(filtros[0], smallFont);
        celda1_2 = AppUtils.createPaddedCell(par, 5.0f, 5.0f, 0f, 5.0f);
        celda1_2.setBorderWidthBottom(0f);
        celda1_2.setBorderWidthLeft(0f);
        tabla.addCell(celda1_2);
        par = new Paragraph("Can. de item mostrado: ", columnHeaderFont);
        celda2_1 = AppUtils.createPaddedCell(par, 0f, 5.0f, 0f, 5.0f);
        celda2_1.setBorderWidthTop(0f);
        celda2_1.setBorderWidthBottom(0f);
        celda2_1.setBorderWidthRight(0f);
        tabla.addCell(celda2_1);
        par = new Paragraph(filtros[2], smallFont);
        celda2_2 = AppUtils.createPaddedCell(par, 0f, 5.0f, 0f, 5.0f);
        celda2_2.setBorderWidthTop(0f);
        celda2_2.setBorderWidthBottom(0f);
        celda2_2.setBorderWidthLeft(0f);
        // The label cell for the next row is built through UiHelpers.createLabel together with the
        // value cell above. Cells must still come in label/value pairs to fill both columns.
        par = AppUtils.createLabel(tabla, celda2_2, "Filtros Activos: ", columnHeaderFont);
        celda2_2 = AppUtils.createPaddedCell(par, 0f, 5.0f, 0f, 5.0f);
        celda2_2.setBorderWidthTop(0f);
        celda2_2.setBorderWidthBottom(0f);
        celda2_2.setBorderWidthRight(0f);
        tabla.addCell(celda2_2);
        par = new Paragraph(filtros[1], smallFont);
        celda3_1 = AppUtils.createPaddedCell(par, 0f, 5.0f, 0f, 5.0f);
        celda3_1.setBorderWidthTop(0f);
        celda3_1.setBorderWidthBottom(0f);
        celda3_1.setBorderWidthLeft(0f);
        // Pairs the page label with slot 3, the "(n de total)" page number, as the last row.
        par = AppUtils.createLabel(tabla, celda3_1, "Página: ", columnHeaderFont);
        PdfPCell cell = new PdfPCell();
        cell.addElement(par);
        cell.setPadding(5.0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthRight(0f);
        tabla.addCell(cell);
        par = new Paragraph(filtros[3], smallFont);
        cell = new PdfPCell();
        cell.addElement(par);
        cell.setPadding(5.0f);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthLeft(0f);
        tabla.addCell(cell);
        return tabla;
    }

    /**
     * Stacks one column of bands: two 10-point spacers, a dark gray title band, a 5-point spacer,
     * and a gray subtitle band indented 20 points.
     */
    public final PdfPTable createGroupHeaderTable(String groupTitle, String groupSubtitle) throws DocumentException {
        PdfPTable tabla = new PdfPTable(1);
        tabla.setWidthPercentage(100);
        tabla.setPaddingTop(10.0f);

        Paragraph text = new Paragraph(" ");
        PdfPCell celda = new PdfPCell();
        celda.setBorderWidthBottom(0f);
        celda.addElement(text);
        celda.setNoWrap(true);
        celda.setFixedHeight(10f);
        celda.setBorder(Rectangle.NO_BORDER);
        tabla.addCell(celda);
        text = new Paragraph(" ");
        celda = new PdfPCell();
        celda.setBorderWidthBottom(0f);
        celda.addElement(text);
        celda.setNoWrap(true);
        celda.setFixedHeight(10f);
        /*celda de 1 espacio*/
        tabla.addCell(celda);
        // An empty title becomes a single space so the band keeps its line height instead of
        // collapsing.
        text = new Paragraph(groupTitle.equals("") ? " " : groupTitle, sectionTitleFont);
        // Leading is set to 1 times the font size with no fixed part, so the band fits the text
        // tightly.
        text.setLeading(0f, 1f);

        celda = new PdfPCell();
        celda.setNoWrap(true);
        celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celda.setBackgroundColor(BaseColor.DARK_GRAY);
        celda.addElement(text);
        celda.setPaddingTop(0f);
        celda.setPaddingRight(5f);
        celda.setPaddingBottom(0f);
        celda.setPaddingLeft(5f);
        celda.setBorderWidthTop(0f);
        celda.setBorderWidthBottom(0f);
        tabla.addCell(celda);
        text = new Paragraph(" ");
        celda = new PdfPCell();
        celda.setNoWrap(true);
        celda.setFixedHeight(5f);
        celda.addElement(text);
        celda.setBorderWidthTop(0f);
        celda.setBorderWidthBottom(0f);
        tabla.addCell(celda);
        // The subtitle follows the same rule, so a client with no locality still gets a visible
        // gray band.
        text = new Paragraph(groupSubtitle.equals("") ? " " : groupSubtitle, sectionSubtitleFont);
        text.setLeading(0f, 1f);
        celda = new PdfPCell();
        celda.setNoWrap(true);
        celda.setVerticalAlignment(Element.ALIGN_MIDDLE);
        celda.setBackgroundColor(BaseColor.GRAY);
        celda.addElement(text);
        celda.setPaddingTop(0f);
        celda.setPaddingRight(5f);
        celda.setPaddingBottom(0f);
        celda.setPaddingLeft(20f);
        celda.setBorderWidthTop(0f);
        celda.setBorderWidthBottom(0f);
        tabla.addCell(celda);

        return tabla;
    }
}
