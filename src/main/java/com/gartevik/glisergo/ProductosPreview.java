/*
 * Shows a product or price list and turns it into a shareable PDF or Excel file, or asks the
 * server to build the share. onCreate reads intent extras and the static lists and switches on
 * Productos, names the report after the mode, and starts a task chosen by nextAction:
 * PrepareDataTask for 0 and 1, ExcelExportTask for 2. PrepareDataTask copies the column switches,
 * then either exports at once or fills the ViewPager preview, whose share menu leads to the same
 * PDF or server paths. PdfExportTask writes one A4 page per entry of pages using the build
 * methods, which read mostly from the activity's shared fields.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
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
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import com.brideno.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import adaptadores.ProductPagerAdapter3;
import adaptadores.UiHelpers;
import dialogs.DialogCancelListener;
import dialogs.ProgressWaitDialog;
import helper.AppController;
import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONException;
import org.json.JSONObject;

import intents.IntentFactory;

/**
 * mode selects the report: 0 products, 1 prices, 2 star products, 3 most ordered. Every branch
 * that tests mode != 0 && mode != 2 && mode != 3 treats any other value, 1 included, as the price
 * layout, while 0, 2 and 3 share the code, detail, especie, subespecie and stock layout. Only mode
 * 3 sets up and exports the charts, and only mode 1 fills and prints the client block.
 */
public class ProductosPreview extends AppCompatActivity
{
    /**
     * The chart views and barChartLayout are looked up only in mode 3 and stay null otherwise, so
     * the code that touches them is reached only from mode 3 paths.
     */
    public PieChart pieChart;
    public com.github.mikephil.charting.charts.HorizontalBarChart barChart;
    public LinearLayout barChartLayout;
    /**
     * Read from the mostrarGrilla extra. When true, PDF pages are JPEG snapshots of the pager's
     * page views instead of tables, the pager keeps every page loaded, and a direct export
     * (nextAction 0) goes through ShareRequestTask instead of a local PDF.
     */
    public boolean showImages = false;
    public boolean allProducts = false;
    /**
     * Column titles from the etiquetas extra. Only indices 7 and 8 are read, so the array needs at
     * least nine entries. An empty entry makes the PDF fall back to ESPECIE or SUBESPECIE, but
     * drops that column from the Excel sheet.
     */
    public String[] labels;
    /**
     * From the imagenpdf extra. The value "1" makes the share menu ask whether images go into the
     * report before choosing between the server request and the local PDF.
     */
    public String includeImagesFlag = "";
    public ViewPager pager;
    public ArrayList<ProductModel> products;
    public Document document;
    public File outputFile;
    public int mode;
    /**
     * From the opcion extra. Any nonzero value adds the _por_grupos suffix to title and file name
     * and puts a group banner on each PDF page; only the value 1 also shortens the row budget in
     * buildProductTable. After a successful PDF, its string form is recorded in
     * Productos.exportOptions.
     */
    public int groupOption;
    /**
     * From the opcion2 extra. 0 exports at once without a preview, 1 shows the pager preview, and
     * 2 writes the Excel file and finishes the activity when that task ends or is cancelled.
     * Values outside 0 to 2 start no task in onCreate.
     */
    public int nextAction;
    public String reportTitle;
    public String filters;
    public UsuarioModel user;
    public ClienteModel client;
    /**
     * The running PDF task. Its cancel callback and the per-page progress update in doInBackground
     * reach the task through this field rather than through their own instance, so the field is
     * assigned before every execute call.
     */
    public PdfExportTask pdfTask;
    public ProductPagerAdapter3 pagerAdapter;
    /**
     * Same list object as Productos.productPages. Each inner list becomes one PDF page and its
     * size sets the progress maximum. With grouping on, the first product of each page names the
     * group, so an empty page then throws and fails the whole export.
     */
    public ArrayList<ArrayList<ProductModel>> pages;
    /**
     * Static, so the list outlives a single activity instance. onResume deletes every listed file
     * that still exists and then starts a new empty list; entries are cast to File.
     */
    public static ArrayList tempFiles;
    /**
     * Map from the rysr extra. Only its size is used: a non-empty map sends porrubysub=1 with the
     * server request, and an empty one sends 0.
     */
    public HashMap<String, ArrayList<String>> rubroFilters;
    /**
     * From mostrarstock. 0 hides stock except in mode 0, 1 prints the amount, and any other value
     * prints [en stock] in green or [sin stock] in red.
     */
    public int showStock;
    /**
     * Flag string from cajaproducto. A '1' at index 7 or 8 gives the especie or subespecie PDF
     * column a width of 1; any other character, or a string too short to reach the index, gives
     * width 0. For example, "000000010" shows especie and hides subespecie.
     */
    public String boxFlags;
    public ViewPagerArrowIndicator arrowIndicator;
    public String currencySymbol;
    /**
     * The four show flags are set by PrepareDataTask from the static Productos switches before any
     * PDF is built, and keep their default false until then. ExcelExportTask reads the same
     * switches directly instead of these fields.
     */
    public boolean showInternalTax;
    public boolean showIva;
    public boolean showQuantity;
    public boolean showDiscount;
    /**
     * Seller text for the PDF footer. It is filled only when the user's role is "4"; the empty
     * default makes buildFooterTable skip the Vendedor row.
     */
    public String footerInfo;
    public final ProductosPreview activity = this;
    public String parametersFilters;
    /**
     * Static PDF file name rebuilt in each onCreate from the mode, the grouping suffix and .pdf.
     * It is passed to DownloadStorage when the PDF task opens its output file.
     */
    public static String reportFileName;
    /**
     * Holds the last server share request queued by ShareRequestTask; null until one is sent.
     */
    public ProductosRequest pendingRequest = null;

    /**
     * Requested together, with request code 1, in onCreate whenever write access has not yet been
     * granted.
     */
    public static final String[] storagePermissions =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    /**
     * iText fonts shared by all report tables: titleFont and subtitleFont for the page header,
     * boldSmallFont for labels, smallFont and cellFont for values and rows, redFont and greenFont
     * for stock status, and the white headerFont and sectionFont on the gray group banners.
     */
    public static final Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
    public static final Font subtitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL);
    public static final Font boldSmallFont = new Font(Font.FontFamily.TIMES_ROMAN, 9, Font.BOLD);
    public static final Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
    public static final Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.RED);
    public static final Font greenFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL, BaseColor.GREEN);
    public static final Font cellFont = new Font(Font.FontFamily.TIMES_ROMAN, 8, Font.NORMAL);
    public static final Font headerFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.WHITE);
    public static final Font sectionFont = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.BOLD, BaseColor.WHITE);

    /**
     * Builds the two-cell page header: the logo on the left and, on the right, the title plus a
     * subtitle ending in the current time as dd/MM/yyyy HH:mm. The switch overrides the
     * product-list strings only for modes 1 to 3, so mode 0 and any unknown mode keep them.
     * PdfExportTask builds this table once and adds it to every page, so all pages carry the same
     * timestamp.
     */
    public final PdfPTable buildHeaderTable() {
        String headerTitle = "LISTA DE PRODUCTOS";
        String subtitle = "Lista de Productos al: ";
        String formattedTime = HelperApp.getCurrentDate("dd/MM/yyyy HH:mm");
        switch (mode) {
            case 0:
                break;
            case 1:
                headerTitle = "LISTA DE PRECIOS";
                subtitle = "Lista de Precios al: ";
                break;
            case 2:
                headerTitle = "PRODUCTOS ESTRELLA";
                subtitle = "Productos Estrella al: ";
                break;
            case 3:
                headerTitle = "PRODUCTOS MAS PEDIDOS";
                subtitle = "Productos mas Pedidos al: ";
                break;
        }
        PdfPTable headerTable = new PdfPTable(2);
        headerTable.setWidthPercentage(100);
        Paragraph paragraph = new Paragraph();
        PdfPCell imageCell = new PdfPCell();

        HelperApp helperApp = new HelperApp(this);
        // The logo is fetched by a name built from the user and "_logo.jpg", together with the
        // company code. A null image leaves the paragraph empty, but the cell is still added so
        // the row keeps two cells. The chunk's last argument lets iText raise the line leading to
        // the image height.
        Image image = helperApp.getLogoImage(adaptadores.StringViewUtils.appendUserCode(user, new StringBuilder(), "_logo.jpg"), user.getPermisos().codigoempresa);
        if (image != null) {
            paragraph.add(new Chunk(image, 0, 0, true));
        }
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        imageCell.setPadding(5);
        imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        imageCell.addElement(paragraph);
        headerTable.addCell(imageCell);

        PdfPCell headerCell = new PdfPCell();
        headerCell.setPadding(5);
        headerCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        headerCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        Paragraph titleParagraph = new Paragraph(headerTitle, titleFont);
        titleParagraph.setAlignment(Paragraph.ALIGN_CENTER);
        headerCell.addElement(titleParagraph);
        Paragraph subtitleParagraph = new Paragraph(UiHelpers.concatTwo(subtitle, formattedTime), subtitleFont);
        subtitleParagraph.setAlignment(Paragraph.ALIGN_CENTER);
        headerCell.addElement(subtitleParagraph);
        headerTable.addCell(headerCell);
        return headerTable;
    }

    /**
     * Builds the boxed client block for price lists. It reads clientData by index: 0 name, 1
     * address, 2 locality, 3 IVA condition, 4 CUIT, 5 price list, 6 version; index 7 is not read.
     * Four columns weighted 0.7, 2, 1, 2 hold label and value pairs, and the zero border widths on
     * each cell leave only the outer edge of the box drawn.
     */
    public final PdfPTable buildClientTable(String[] clientData) throws DocumentException {
        PdfPTable table = new PdfPTable(4);
        table.setWidths(new float[]{0.7f, 2, 1, 2});
        table.setWidthPercentage(100);
        Paragraph paragraph;
        PdfPCell cell;
        PdfPCell cell2;
        String clientLabel = "Cliente: ";
        // An empty identificador labels the client as eventual.
        if (client.getIdentificador().equals("")) {
            clientLabel = "Cliente Eventual: ";
        }
        // Bonifica is parsed as a number. A non-numeric value throws NumberFormatException, which
        // escapes this method and ends the PDF task as a failure.
        double bonificacion = Double.parseDouble(client.getBonifica());
        cell = AppUtils.createPaddedCell(new Paragraph(clientLabel, boldSmallFont), 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthRight(0);
        table.addCell(cell);
        paragraph = new Paragraph(clientData[0], smallFont);

        cell2 = new PdfPCell();
        // The name cell spans the three remaining columns, so the first row has one label and one
        // wide value.
        cell2.setColspan(3);
        cell2.addElement(paragraph);
        cell2.setPaddingTop(0);
        cell2.setPaddingRight(5);
        cell2.setPaddingBottom(0);
        cell2.setPaddingLeft(5);
        cell2.setBorderWidthTop(0);
        cell2.setBorderWidthBottom(0);
        cell2.setBorderWidthLeft(0);
        // From here on, a finished value cell is passed to AppUtils.createLabel together with the
        // table and the next label text, instead of being added here with addCell. The returned
        // paragraph becomes the next label cell, so keep this call order when moving rows.
        paragraph = AppUtils.createLabel(table, cell2, "Domicilio: ", boldSmallFont);
        cell = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthRight(0);
        table.addCell(cell);
        cell = AppUtils.createPaddedCell(new Paragraph(clientData[1], smallFont), 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthLeft(0);
        paragraph = AppUtils.createLabel(table, cell, "Localidad: ", boldSmallFont);
        cell2 = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell2.setBorderWidthTop(0);
        cell2.setBorderWidthBottom(0);
        cell2.setBorderWidthRight(0);
        cell2.setBorderWidthLeft(0);
        table.addCell(cell2);
        cell = AppUtils.createPaddedCell(new Paragraph(clientData[2], smallFont), 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthLeft(0);
        paragraph = AppUtils.createLabel(table, cell, "Cond. I.V.A: ", boldSmallFont);
        cell2 = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell2.setBorderWidthTop(0);
        cell2.setBorderWidthBottom(0);
        cell2.setBorderWidthRight(0);
        table.addCell(cell2);
        cell = AppUtils.createPaddedCell(new Paragraph(clientData[3], smallFont), 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthLeft(0);
        paragraph = AppUtils.createLabel(table, cell, "CUIT: ", boldSmallFont);
        cell2 = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell2.setBorderWidthTop(0);
        cell2.setBorderWidthBottom(0);
        cell2.setBorderWidthRight(0);
        cell2.setBorderWidthLeft(0);
        table.addCell(cell2);
        cell = AppUtils.createPaddedCell(new Paragraph(clientData[4], smallFont), 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthLeft(0);
        paragraph = AppUtils.createLabel(table, cell, "Lista: ", boldSmallFont);
        cell2 = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell2.setBorderWidthTop(0);
        cell2.setBorderWidthRight(0);
        // With a bonification, the Lista and Versión row loses its bottom borders because the
        // Bonificación row below draws the lower edge of the box. With zero bonification, that row
        // is the bottom edge.
        if (bonificacion != 0) {
            cell2.setBorderWidthBottom(0);
        }
        table.addCell(cell2);
        cell = AppUtils.createPaddedCell(new Paragraph(clientData[5], smallFont), 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthRight(0);
        cell.setBorderWidthLeft(0);
        if (bonificacion != 0) {
            cell.setBorderWidthBottom(0);
        }
        paragraph = AppUtils.createLabel(table, cell, "Versión: ", boldSmallFont);
        cell2 = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell2.setBorderWidthTop(0);
        cell2.setBorderWidthRight(0);
        cell2.setBorderWidthLeft(0);
        if (bonificacion != 0) {
            cell2.setBorderWidthBottom(0);
        }
        table.addCell(cell2);
        cell = AppUtils.createPaddedCell(new Paragraph(clientData[6], smallFont), 0, 5, 5, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthLeft(0);
        if (bonificacion != 0) {
            cell.setBorderWidthBottom(0);
            cell.setPaddingBottom(0);
        }
        table.addCell(cell);
        if (bonificacion != 0) {
            // Extra row for a client with a bonification: the label, the percentage with a % sign
            // appended, and two blank cells that complete the four-column row and carry the bottom
            // and right borders.
            cell = AppUtils.createPaddedCell(new Paragraph("Bonificación: ", boldSmallFont), 0, 5, 0, 5);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthRight(0);
            table.addCell(cell);
            cell2 = AppUtils.createPaddedCell(new Paragraph(HelperApp.formatAmount(this, bonificacion) + "%", smallFont), 0, 5, 5, 5);
            cell2.setBorderWidthTop(0);
            cell2.setBorderWidthRight(0);
            cell2.setBorderWidthLeft(0);
            paragraph = AppUtils.createLabel(table, cell2, "", boldSmallFont);
            cell = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
            cell.setBorderWidthTop(0);
            cell.setBorderWidthRight(0);
            cell.setBorderWidthLeft(0);
            paragraph = AppUtils.createLabel(table, cell, "", smallFont);
            cell2 = AppUtils.createPaddedCell(paragraph, 0, 5, 5, 5);
            cell2.setBorderWidthTop(0);
            cell2.setBorderWidthLeft(0);
            table.addCell(cell2);
        }
        return table;
    }

    /**
     * Builds the footer box from footerData: 0 seller, 1 active filters, 2 items on the page, 3
     * page number. Each row pairs a 0.7-wide label with a 2-wide value. The Vendedor row appears
     * only for a non-empty seller and is the only row that keeps a top border; the Página row
     * draws the bottom edge. footerData[0] must not be null, since equals is called on it.
     */
    public final PdfPTable buildFooterTable(String[] footerData) throws DocumentException {
        float[] columnWidths = new float[]{0.7f, 2};
        PdfPTable table = new PdfPTable(2);
        table.setWidths(columnWidths);
        table.setWidthPercentage(100);
        Paragraph paragraph = new Paragraph();
        PdfPCell cell = new PdfPCell();
        if (!footerData[0].equals("")) {
            paragraph = new Paragraph("Vendedor: ", boldSmallFont);
            cell = AppUtils.createPaddedCell(paragraph, 5, 5, 0, 5);
            cell.setBorderWidthBottom(0);
            cell.setBorderWidthRight(0);
            table.addCell(cell);
            paragraph = new Paragraph(footerData[0], smallFont);
            cell = AppUtils.createPaddedCell(paragraph, 5, 5, 0, 5);
            cell.setBorderWidthBottom(0);
            cell.setBorderWidthLeft(0);
            table.addCell(cell);
        }
        paragraph = new Paragraph("Can. de item mostrado: ", boldSmallFont);
        cell = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthRight(0);
        table.addCell(cell);
        paragraph = new Paragraph(footerData[2], smallFont);
        cell = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthLeft(0);
        paragraph = AppUtils.createLabel(table, cell, "Filtros Activos: ", boldSmallFont);
        cell = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthRight(0);
        table.addCell(cell);
        paragraph = new Paragraph(footerData[1], smallFont);
        cell = AppUtils.createPaddedCell(paragraph, 0, 5, 0, 5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        cell.setBorderWidthLeft(0);
        paragraph = AppUtils.createLabel(table, cell, "Página: ", boldSmallFont);
        cell = new PdfPCell();
        cell.addElement(paragraph);
        cell.setPadding(5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthRight(0);
        table.addCell(cell);
        paragraph = new Paragraph(footerData[3], smallFont);
        cell = new PdfPCell();
        cell.addElement(paragraph);
        cell.setPadding(5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthLeft(0);
        table.addCell(cell);
        return table;
    }

    /**
     * Builds the product grid for pages[pageIndex]: a header row, one or more rows per product,
     * then blank rows up to a fixed count so each page's table reaches about the same height.
     * Discount, bonification, internal tax, IVA and final price are computed here for each line.
     * The automatic discount list for each product is queried from AppDatabase inside the loop.
     */
    public final PdfPTable buildProductTable(int pageIndex) throws DocumentException {
        PdfPCell cell;
        Paragraph paragraph;
        double percentBonificacion = Double.parseDouble(client.getBonifica());
        new PdfPTable(3).setWidths(new float[]{1, 4, 1});
        // The length checks keep substring in range. A flag string of eight characters or fewer
        // hides subespecie, and one of seven or fewer hides both columns.
        boolean especieVisible = boxFlags.length() > 7 && boxFlags.substring(7, 8).equals("1");
        boolean subespecieVisible = boxFlags.length() > 8 && boxFlags.substring(8, 9).equals("1");
        PdfPTable productTable;
        // The price layout has nine columns: code, detail, price, quantity, discount,
        // bonification, internal tax, IVA and final price. A hidden column gets relative width 0
        // but still receives a cell in every row, so the cell count per row never changes. For
        // example, with only quantity and IVA shown and no bonification, the widths are
        // 1,4,1,1,0,0,0,1,1, which gives detail four ninths of the width. Other modes use five
        // columns: code, detail, especie, subespecie and stock.
        if (mode != 0 && mode != 2 && mode != 3) {
            productTable = new PdfPTable(9);
            productTable.setWidths(new float[]{1, 4, 1, showQuantity ? 1 : 0, showDiscount ? 1 : 0,
                    percentBonificacion != 0 ? 1 : 0, showInternalTax ? 1 : 0,
                    showIva ? 1 : 0, 1});
        } else {
            productTable = new PdfPTable(5);
            productTable.setWidths(new float[]{1, 2, especieVisible ? 1 : 0, subespecieVisible ? 1 : 0, 1});
        }
        productTable.setWidthPercentage(100);
        paragraph = new Paragraph();
        cell = new PdfPCell();
        cell.setBorderWidthTop(0);
        cell.setBorderWidthRight(0);
        paragraph = new Paragraph("CODIGO", boldSmallFont);
        paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
        cell.addElement(paragraph);
        productTable.addCell(cell);
        cell = new PdfPCell();
        cell.setBorderWidthTop(0);
        cell.setBorderWidthLeft(0);
        cell.setBorderWidthRight(0);
        paragraph = new Paragraph("DETALLE", boldSmallFont);
        paragraph.setAlignment(Paragraph.ALIGN_LEFT);
        cell.addElement(paragraph);
        productTable.addCell(cell);
        // Header cells for hidden columns are still added, with empty text, so the header row
        // keeps its nine cells.
        if (mode != 0 && mode != 2 && mode != 3) {
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell("PRECIO", boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell(showQuantity ? "CANT" : "", boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell(showDiscount ? "DTO" : "", boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
            String bonifText = "";
            if (percentBonificacion != 0 && Productos.showStarColumn) {
                bonifText = "BONIF.";
            }
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell(bonifText, boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell(showInternalTax ? "IMP. INT" : "", boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell(showIva ? "IVA" : "", boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            AppUtils.addParagraphToCell("PRECIO FINAL", boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
        } else {
            String labelText;
            // An empty label falls back to the default title. The PDF always adds these two header
            // cells, even when boxFlags gives the column zero width.
            if (!labels[7].isEmpty()) {
                labelText = labels[7];
            } else {
                labelText = "ESPECIE";
            }
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell(labelText, boldSmallFont, Element.ALIGN_LEFT, cell);
            productTable.addCell(cell);
            if (!labels[8].isEmpty()) {
                labelText = labels[8];
            } else {
                labelText = "SUBESPECIE";
            }
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            cell.setBorderWidthRight(0);
            AppUtils.addParagraphToCell(labelText, boldSmallFont, Element.ALIGN_LEFT, cell);
            productTable.addCell(cell);
            String stockLabel = "";
            // The stock title is printed in mode 0 always, and in modes 2 and 3 only when
            // showStock is nonzero; otherwise the header cell is added empty.
            if (mode == 0 || showStock != 0) {
                stockLabel = "STOCK";
            }
            cell = new PdfPCell();
            cell.setBorderWidthTop(0);
            cell.setBorderWidthLeft(0);
            AppUtils.addParagraphToCell(stockLabel, boldSmallFont, Element.ALIGN_RIGHT, cell);
            productTable.addCell(cell);
        }
        // Light gray shading for even-indexed products, so the first, third and later odd-numbered
        // products are banded. Every cell of a product, including its extra discount lines, tests
        // the same j, so all lines of one product share one band.
        BaseColor color = new BaseColor(200, 200, 200);
        // Filas ocupadas por los productos (incluye las filas extra por descuento)
        int rowCount = 0;
        // Filas cuyo texto es tan largo que ocupa una linea adicional
        int wrappedRows = 0;
        // One pass per product on the page. rowCount rises by one for each printed line, and
        // wrappedRows by one for each product whose text is judged long enough to wrap; together
        // they set how many filler rows follow.
        for (int j = 0; j < pages.get(pageIndex).size(); ++j) {
            PdfPCell cell2;
            ProductModel product = pages.get(pageIndex).get(j);
            String code = product.getIdentificador();
            String detail = product.getName();
            Chunk chunk = new Chunk(code, cellFont);
            Phrase phrase = new Phrase(chunk);
            cell2 = new PdfPCell(phrase);
            if (j % 2 == 0) {
                cell2.setBackgroundColor(color);
            }
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell2.setBorderWidthTop(0);
            cell2.setBorderWidthRight(0);
            cell2.setBorderWidthBottom(0);
            cell2.setPaddingTop(0);
            cell2.setPaddingRight(5);
            cell2.setPaddingLeft(5);
            productTable.addCell(cell2);
            chunk = new Chunk(detail, cellFont);
            phrase = new Phrase(chunk);
            cell2 = new PdfPCell(phrase);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
            if (j % 2 == 0) {
                cell2.setBackgroundColor(color);
            }
            cell2.setBorderWidth(0);
            cell2.setPaddingTop(0);
            cell2.setPaddingRight(5);
            cell2.setPaddingLeft(5);
            productTable.addCell(cell2);
            // lineLength sums the characters of every visible text in the product's lines. It is
            // used only for the wrap estimate at the end of this iteration.
            int lineLength = detail.length() + code.length();
            if (mode != 0 && mode != 2 && mode != 3) {
                String priceText = currencySymbol + HelperApp.formatAmount(this, Double.parseDouble(product.price));
                chunk = new Chunk(priceText, cellFont);
                phrase = new Phrase(chunk);
                cell2 = new PdfPCell(phrase);
                if (j % 2 == 0) {
                    cell2.setBackgroundColor(color);
                }
                cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell2.setBorderWidth(0);
                cell2.setPaddingTop(0);
                cell2.setPaddingRight(5);
                cell2.setPaddingLeft(5);
                productTable.addCell(cell2);
                lineLength += priceText.length();
                // Each double[] from getDtoAutoList describes one discount line: indices 0 to 4 go
                // to HelperApp.applyDiscounts, and index 5 is printed in the quantity column. The
                // lookup uses the client, the product's grupo_dto, incremento and bulto, the
                // company code and Productos.dtoAutoCompartirClause.
                ArrayList<double[]> dtoList = AppDatabase.getInstance(activity).getDtoAutoList(client, product.grupo_dto, user.getPermisos().codigoempresa, Productos.dtoAutoCompartirClause, product.incremento, product.getBulto());
                // A product without automatic discounts still takes one line, with no discount.
                if (dtoList.isEmpty()) dtoList.add(new double[6]);
                // A product with three discount entries takes three table rows. The list is never
                // empty at this point, so every product counts at least one row.
                rowCount += dtoList.size();
                for (int i = 0; i < dtoList.size(); i++) {
                    // Lines after the first leave the code, detail and price positions blank, so
                    // the remaining columns line up under the product's first line. Banding still
                    // follows j.
                    if (i != 0) {
                        cell2 = new PdfPCell();
                        if (j % 2 == 0) {
                            cell2.setBackgroundColor(color);
                        }
                        paragraph = new Paragraph("", cellFont);
                        paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
                        cell2.addElement(paragraph);
                        cell2.setBorderWidthTop(0);
                        cell2.setBorderWidthRight(0);
                        cell2.setBorderWidthBottom(0);
                        cell2.setPaddingTop(0);
                        cell2.setPaddingRight(5);
                        cell2.setPaddingBottom(0);
                        cell2.setPaddingLeft(5);
                        productTable.addCell(cell2);
                        cell2 = new PdfPCell();
                        if (j % 2 == 0) {
                            cell2.setBackgroundColor(color);
                        }
                        paragraph = new Paragraph("", cellFont);
                        paragraph.setAlignment(Paragraph.ALIGN_LEFT);
                        cell2.addElement(paragraph);
                        cell2.setBorderWidth(0);
                        cell2.setPaddingTop(0);
                        cell2.setPaddingRight(5);
                        cell2.setPaddingBottom(0);
                        cell2.setPaddingLeft(5);
                        cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                        if (j % 2 == 0) {
                            cell2.setBackgroundColor(color);
                        }
                        paragraph = new Paragraph("", cellFont);
                        paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
                        cell2.addElement(paragraph);
                        cell2.setBorderWidth(0);
                        cell2.setPaddingTop(0);
                        cell2.setPaddingRight(5);
                        cell2.setPaddingBottom(0);
                        cell2.setPaddingLeft(5);
                        productTable.addCell(cell2);
                    }
                    // Quantity comes from index 5 of the discount entry, passed through
                    // HelperApp.trimDecimals. With the column hidden, the cell is added with empty
                    // text.
                    if (showQuantity) {
                        priceText = HelperApp.trimDecimals(this, String.valueOf(dtoList.get(i)[5]));
                    } else {
                        priceText = "";
                    }
                    chunk = new Chunk(priceText, cellFont);
                    phrase = new Phrase(chunk);
                    cell2 = new PdfPCell(phrase);
                    if (j % 2 == 0) {
                        cell2.setBackgroundColor(color);
                    }
                    cell2.setVerticalAlignment(Element.ALIGN_CENTER);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorderWidth(0);
                    cell2.setPaddingTop(0);
                    cell2.setPaddingRight(5);
                    cell2.setPaddingLeft(5);
                    productTable.addCell(cell2);
                    lineLength += priceText.length();
                    // Price chain per line, taking the first element returned by applyDiscounts as
                    // the discount amount: neto = precio - descuento; bonificacion = percent of
                    // neto; gravado = neto - bonificacion; impuesto = iva percent of gravado;
                    // final = gravado + impuesto, plus internal tax when shown. Worked example:
                    // price 100, discount 10, bonifica 5, iva 21, impinternos 2 gives neto 90,
                    // bonification 4.5, gravado 85.5, IVA 17.955 and final 105.455.
                    double precio = Double.parseDouble(product.price);
                    double descuento = HelperApp.applyDiscounts(this, precio, dtoList.get(i)[0], dtoList.get(i)[1],
                            dtoList.get(i)[2], dtoList.get(i)[3], dtoList.get(i)[4], product.getDesprea(),
                            product.getDtopromo())[0];
                    double neto = precio - descuento;
                    double bonificacion = (percentBonificacion / 100.0) * neto;
                    // When apboni is "0", the bonification is forced to zero, so gravado equals
                    // neto for that product.
                    if (product.getApboni().equals("0")) {
                        bonificacion = 0;
                    }
                    // A zero discount prints an empty cell. The unformatted String.valueOf text is
                    // kept only if formatAmount throws.
                    if (descuento != 0) {
                        priceText = currencySymbol + String.valueOf(descuento);
                        try {
                            priceText = currencySymbol + HelperApp.formatAmount(this, descuento);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        priceText = "";
                    }
                    chunk = new Chunk(priceText, cellFont);
                    phrase = new Phrase(chunk);
                    cell2 = new PdfPCell(phrase);
                    if (j % 2 == 0) {
                        cell2.setBackgroundColor(color);
                    }
                    cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorderWidth(0);
                    cell2.setPaddingTop(0);
                    cell2.setPaddingRight(5);
                    cell2.setPaddingLeft(5);
                    productTable.addCell(cell2);
                    lineLength += priceText.length();
                    // The bonification amount is printed only when the client percentage is
                    // nonzero and Productos.showStarColumn is on. It is subtracted from gravado in
                    // either case.
                    if (percentBonificacion != 0 && Productos.showStarColumn) {
                        priceText = currencySymbol + HelperApp.formatAmount(this, bonificacion);
                    } else {
                        priceText = "";
                    }
                    chunk = new Chunk(priceText, cellFont);
                    phrase = new Phrase(chunk);
                    cell2 = new PdfPCell(phrase);
                    if (j % 2 == 0) {
                        cell2.setBackgroundColor(color);
                    }
                    cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorderWidth(0);
                    cell2.setPaddingTop(0);
                    cell2.setPaddingRight(5);
                    cell2.setPaddingLeft(5);
                    productTable.addCell(cell2);
                    lineLength += priceText.length();
                    if (showInternalTax) {
                        double impinternos = product.impinternos;
                        priceText = currencySymbol + HelperApp.formatAmount(this, impinternos);
                    } else {
                        priceText = "";
                    }
                    chunk = new Chunk(priceText, cellFont);
                    phrase = new Phrase(chunk);
                    cell2 = new PdfPCell(phrase);
                    if (j % 2 == 0) {
                        cell2.setBackgroundColor(color);
                    }
                    cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorderWidth(0);
                    cell2.setPaddingTop(0);
                    cell2.setPaddingRight(5);
                    cell2.setPaddingLeft(5);
                    productTable.addCell(cell2);
                    lineLength += priceText.length();
                    // IVA is charged on the amount after discount and bonification but before
                    // internal tax, which is added to gravado only afterwards.
                    double gravado = neto - bonificacion;
                    double impuesto = (product.iva / 100.0) * gravado;
                    if (showIva) {
                        priceText = currencySymbol + HelperApp.formatAmount(this, impuesto);
                    } else {
                        priceText = "";
                    }
                    chunk = new Chunk(priceText, cellFont);
                    phrase = new Phrase(chunk);
                    cell2 = new PdfPCell(phrase);
                    if (j % 2 == 0) {
                        cell2.setBackgroundColor(color);
                    }
                    cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorderWidth(0);
                    cell2.setPaddingTop(0);
                    cell2.setPaddingRight(5);
                    cell2.setPaddingLeft(5);
                    productTable.addCell(cell2);
                    lineLength += priceText.length();
                    if (showInternalTax) {
                        // Internal tax joins the final price only when its column is shown and the
                        // value is not -1. With the column hidden, the final price leaves it out.
                        if (product.impinternos != -1) {
                            gravado += product.impinternos;
                        }
                    }
                    double total = gravado + impuesto;
                    priceText = currencySymbol + HelperApp.formatAmount(this, total);
                    chunk = new Chunk(priceText, cellFont);
                    phrase = new Phrase(chunk);
                    cell2 = new PdfPCell(phrase);
                    if (j % 2 == 0) {
                        cell2.setBackgroundColor(color);
                    }
                    cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell2.setBorderWidthTop(0);
                    cell2.setBorderWidthLeft(0);
                    cell2.setBorderWidthBottom(0);
                    cell2.setPaddingTop(0);
                    cell2.setPaddingRight(5);
                    cell2.setPaddingLeft(5);
                    productTable.addCell(cell2);
                    lineLength += priceText.length();
                }
            } else {
                // Non-price layout: one line per product with especie, subespecie and stock. The
                // font is changed only after a successful parse, so a stock value that
                // Double.parseDouble rejects prints 0 in smallFont.
                String stockText = "0";
                cell2 = new PdfPCell(new Phrase(new Chunk(product.especie, cellFont)));
                cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                if (j % 2 == 0) {
                    cell2.setBackgroundColor(color);
                }
                cell2.setBorderWidth(0);
                cell2.setPaddingTop(0);
                cell2.setPaddingRight(5);
                cell2.setPaddingLeft(5);
                productTable.addCell(cell2);
                chunk = new Chunk(product.subespecie, cellFont);
                phrase = new Phrase(chunk);
                cell2 = new PdfPCell(phrase);
                cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                if (j % 2 == 0) {
                    cell2.setBackgroundColor(color);
                }
                cell2.setBorderWidth(0);
                cell2.setPaddingTop(0);
                cell2.setPaddingRight(5);
                cell2.setPaddingLeft(5);
                productTable.addCell(cell2);
                lineLength += product.especie.length();
                lineLength += product.subespecie.length();
                Font auxFont = smallFont;
                if (mode == 0 || showStock != 0) {
                    try {
                        double stock = Double.parseDouble(product.stock);
                        if (showStock == 1) {
                            // With showStock 1, any ",00" text is removed from the formatted
                            // amount, so a value rendered as 12,00 prints as 12.
                            stockText = HelperApp.formatAmount(this, stock).replace(",00", "");
                            if (stockText.endsWith(".0"))
                                stockText = stockText.replace(",0", "");
                        } else {
                            auxFont = greenFont;
                            // Other nonzero showStock values print only a status: zero or negative
                            // stock is [sin stock] in red, and anything above zero is [en stock]
                            // in green.
                            if (stock <= 0) {
                                auxFont = redFont;
                                stockText = "[sin stock]";
                            } else {
                                stockText = "[en stock]";
                            }
                        }
                    } catch (Exception e) {
                        stockText = "0";
                        e.printStackTrace();
                    }
                } else {
                    stockText = "";
                }
                chunk = new Chunk(stockText, auxFont);

                phrase = new Phrase(chunk);
                cell2 = new PdfPCell(phrase);
                if (j % 2 == 0) {
                    cell2.setBackgroundColor(color);
                }
                cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                cell2.setBorderWidthTop(0);
                cell2.setBorderWidthLeft(0);
                cell2.setBorderWidthBottom(0);
                cell2.setPaddingTop(0);
                cell2.setPaddingRight(5);
                cell2.setPaddingLeft(5);
                productTable.addCell(cell2);
                lineLength += stockText.length();
                // Each product in this layout counts as exactly one row.
                ++rowCount;
            }
            // A product counts as wrapping when its summed text exceeds 71 characters in mode 1,
            // or 110 in any other mode. In mode 1 the sum runs over all of the product's discount
            // lines, so a product with several entries passes the limit sooner. Example: a code of
            // 6 characters, a detail of 40, a price text of 9, an IVA text of 8 and a final price
            // of 9 sum to 72, one over, which adds a wrapped row.
            if (mode != 1 && lineLength > 110 || mode == 1 && lineLength > 71) {
                ++wrappedRows;
            }
        }
        // Completa la pagina con filas vacias
        int maxRows = groupOption == 1 ? 38 : 42;
        // Row budget per page: 42 in mode 1 and 45 in other modes, four fewer when groupOption is
        // exactly 1. Used rows and wrapped rows are subtracted. For example, mode 1 without
        // grouping, with 30 lines and 3 wrapped products, gets 42 - 33 = 9 blank rows; a page
        // already at or past the budget gets none.
        if (mode != 1) {
            maxRows = groupOption == 1 ? 41 : 45;
        }
        // Each blank row keeps the box's left and right edges and holds a single space so it has
        // text height. The price layout adds nine cells per row and the others five, matching the
        // column counts so the table never ends with a partial row.
        for (int row = rowCount + wrappedRows; row < maxRows; row++) {
            PdfPCell cell2 = new PdfPCell();
            paragraph = new Paragraph(" ", cellFont);
            cell2.addElement(paragraph);
            cell2.setBorderWidthTop(0);
            cell2.setBorderWidthRight(0);
            cell2.setBorderWidthBottom(0);
            cell2.setPaddingTop(0);
            cell2.setPaddingRight(5);
            cell2.setPaddingBottom(0);
            cell2.setPaddingLeft(5);
            productTable.addCell(cell2);
            cell2 = new PdfPCell();
            AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
            SqlAppender.setPaddings(cell2, 5, 0, 5);
            productTable.addCell(cell2);
            if (mode != 0 && mode != 2 && mode != 3) {
                cell2 = new PdfPCell();
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                paragraph = new Paragraph(" ", cellFont);
                cell2.addElement(paragraph);
                cell2.setBorderWidthTop(0);
                cell2.setBorderWidthLeft(0);
                cell2.setBorderWidthBottom(0);
                cell2.setPaddingTop(0);
                cell2.setPaddingRight(5);
                cell2.setPaddingBottom(0);
                cell2.setPaddingLeft(5);
                productTable.addCell(cell2);
            } else {
                cell2 = new PdfPCell();
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                AppUtils.addBorderedParagraph(" ", cellFont, cell2, 0, 0);
                SqlAppender.setPaddings(cell2, 5, 0, 5);
                cell2 = AppUtils.addCellAndReturnEmpty(productTable, cell2);
                paragraph = new Paragraph(" ", cellFont);
                cell2.addElement(paragraph);
                cell2.setBorderWidthTop(0);
                cell2.setBorderWidthLeft(0);
                cell2.setBorderWidthBottom(0);
                cell2.setPaddingTop(0);
                cell2.setPaddingRight(5);
                cell2.setPaddingBottom(0);
                cell2.setPaddingLeft(5);
                productTable.addCell(cell2);
            }
        }
        return productTable;
    }

    /**
     * Writes the PDF info fields: the title is reportTitle, and subject, author and creator all
     * use the app_name2 string. PdfExportTask calls it right after document.open().
     */
    public final void setDocumentMetadata() {
        document.addTitle(reportTitle);
        document.addSubject(getString(R.string.app_name2));
        document.addAuthor(getString(R.string.app_name2));
        document.addCreator(getString(R.string.app_name2));
    }

    /**
     * Both export tasks open the share chooser with request code 1. Whatever the request or
     * result, returning here closes the activity when nextAction is 0, so a direct export leaves
     * no preview behind.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (nextAction == 0) {
            finish();
        }
    }

    /**
     * Reads the report inputs, sets the title, file name and mode 3 charts, asks for storage
     * permission, builds the seller footer text and starts the first task. The usuario and cliente
     * parcelables are used without null checks for the currency, logo and footer, so the intent
     * must carry both.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);
        // Phones are locked to portrait; devices that the isTablet resource reports as tablets
        // keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        // products and, below, pages are references to the Productos static lists rather than
        // copies, so later changes made there show up in the export.
        products = (ArrayList) Productos.products;
        user = intent.getParcelableExtra("usuario");
        client = intent.getParcelableExtra("cliente");
        rubroFilters = (HashMap) intent.getSerializableExtra("rysr");
        mode = intent.getIntExtra("mode", 0);
        groupOption = intent.getIntExtra("opcion", 0);
        nextAction = intent.getIntExtra("opcion2", 0);
        filters = intent.getStringExtra("filtros");
        showStock = intent.getIntExtra("mostrarstock", 0);
        boxFlags = intent.getStringExtra("cajaproducto");
        labels = intent.getStringArrayExtra("etiquetas");
        showImages = intent.getBooleanExtra("mostrarGrilla", false);
        allProducts = intent.getBooleanExtra("todosLosProductos", true);
        includeImagesFlag = intent.getStringExtra("imagenpdf");
        parametersFilters = intent.getStringExtra("parametersfilters");
        // The symbol comes from the client's moneda and prefixes every amount in both exports.
        currencySymbol = HelperApp.getCurrency(this, client.getMoneda()).getSymbol();
        reportFileName = "lista_productos";
        reportTitle = "Listado_de_productos";

        switch (mode) {
            case 1:
                reportTitle = "Listado_de_precios";
                reportFileName = "lista_precios";
                break;
            case 2:
                reportTitle = "Listado_de_productos_estrella";
                reportFileName = "lista_de_productos_estrella";
                break;
            case 3:
                reportTitle = "Listado_de_productos_mas_pedidos";
                reportFileName = "lista_de_productos_mas_pedidos";
                barChart = findViewById(R.id.chart);
                barChart.clear();
                Description description = new Description();
                barChart.setDescription(description);
                barChart.setExtraRightOffset(-50);
                XAxis xAxis = barChart.getXAxis();
                xAxis.setGranularity(1f);
                xAxis.setXOffset(30.0F);
                Legend legend = barChart.getLegend();
                legend.setEnabled(false);

                pieChart = findViewById(R.id.piechart);
                pieChart.clear();
                pieChart.setDescription(new Description());
                pieChart.setCenterText("Rubros Mas Pedidos");
                pieChart.setCenterTextSize(12);
                barChartLayout = findViewById(R.id.li_barchart);
                findViewById(R.id.li_botonera).setVisibility(View.VISIBLE);
                // The three icons switch between list, bar chart and pie chart through
                // showChartView. That method also sets arrowIndicator's visibility, and the field
                // exists only after PrepareDataTask has finished with a nonzero nextAction.
                findViewById(R.id.icon_lista).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showChartView(R.id.icon_lista);
                    }
                });
                findViewById(R.id.icon_grafico).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showChartView(R.id.icon_grafico);
                    }
                });
                findViewById(R.id.icon_grafico2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showChartView(R.id.icon_grafico2);
                    }
                });
                barChart.clearValues();
                pieChart.clearValues();
                if (products.size() != 0) {
                    // subList takes the first min(size, 10) products for the bar chart, for
                    // example all 7 of a 7-item list or the first 10 of 250, while the pie chart
                    // gets every product. An empty list leaves both charts without data after the
                    // clear calls above.
                    barChart.setData(HelperApp.buildBarData(products.subList(0, products.size() <= 10 ? products.size() : 10)));
                    pieChart.setData(HelperApp.buildPieData(products));
                }
                barChart.invalidate();
                pieChart.invalidate();
                break;
        }
        // Grouped reports add the _por_grupos suffix to both the title and the file name; only the
        // file name then gets .pdf. The Excel name and the share subjects add their own extension
        // to reportTitle.
        if (groupOption != 0) {
            reportTitle = adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportTitle, "_por_grupos");
            reportFileName = adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportFileName, "_por_grupos");
        }
        reportFileName = adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportFileName, ".pdf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        // Only write access is checked, but both read and write are requested with code 1. The
        // tasks below start without waiting for the user's answer.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this, storagePermissions, 1);
        }
        pages = Productos.productPages;
        footerInfo = "";

        // For role "4", the footer shows the seller as "(formatted code) | name". The name is the
        // nombre field of the JSON in the first column of the first row found for the user's mail.
        // It stays the mail when no row exists or the JSON cannot be read, and the cursor is
        // closed in both cases.
        if (user.getRol().equals("4")) {
            AppDatabase db = AppDatabase.getInstance(this);
            String vendedorBonito = db.formatCodigo(activity, user.getRol(), user.getIdUsuario(), user.getPermisos().codigoempresa);
            Cursor rs = AppDatabase.getInstance(this).queryVendorOrTranspor(user.getMail(), 4, user.getPermisos().codigoempresa);
            String vendedor = user.getMail();
            if (rs != null && rs.moveToFirst()) {
                try {
                    JSONObject jsonPersonal = new JSONObject(rs.getString(0));
                    vendedor = jsonPersonal.getString("nombre");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (rs != null) {
                rs.close();
            }
            footerInfo = "(" + vendedorBonito + ") | " + vendedor;
        }


        // nextAction 0 and 1 both run PrepareDataTask, which branches on nextAction when it
        // finishes. 2 skips preparation and goes straight to the Excel export.
        switch (nextAction) {
            case 0:
                new PrepareDataTask().execute();
                break;
            case 1:
                new PrepareDataTask().execute();
                break;
            case 2:
                new ExcelExportTask().execute();
                break;
        }
    }

    /**
     * Uses the receipt preview menu with printing hidden. Share and home are handled in
     * onOptionsItemSelected.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        menu.findItem(R.id.action_print).setVisible(false);
        return true;
    }

    /**
     * Back finishes the activity and still passes the key on to the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Share has two routes. With imagenpdf set to "1", the user chooses: SI sends the server
     * request through ShareRequestTask, and NO builds the local PDF through confirmLargeExport.
     * Without the flag, the local PDF path is taken directly. Whichever item was chosen, the call
     * then falls through to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
        } else if (id == R.id.action_share) {
            if (includeImagesFlag.equals("1")) {
                android.app.AlertDialog.Builder exit = new AlertDialog.Builder(activity);
                exit.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
                exit.setIcon(R.mipmap.ic_info_outline_black_24dp);
                exit.setMessage("¿Desea incluir las imágenes en el reporte?");
                exit.setCancelable(false);
                exit.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ESTO SIGNIFICA INCLUIR LAS IMAGENES
                        new ShareRequestTask().execute();
                    }
                });
                exit.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ESTO SIGNIFICA NO INCLUIR LAS IMAGENES
                        confirmLargeExport();
                    }
                });
                exit.show();
            } else {
                confirmLargeExport();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the local PDF export, asking first when the list has more than 4000 products. The
     * estimate is products.size() * 245 / 120000 in integer arithmetic, about 2 ms per product:
     * 10000 products give 2450000 / 120000 = 20 seconds after truncation. The SI button gets a
     * PreviewConfirmListener built with this activity. At 4000 products or fewer, the task starts
     * at once and is stored in pdfTask before execute.
     */
    public final void confirmLargeExport() {
        if (products.size() > 4000) {
            int tiempoEstimado = products.size() * 245 / 120000;
            AlertDialog.Builder confirmIrNuevo = new AlertDialog.Builder(this);
            confirmIrNuevo.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));

            confirmIrNuevo.setMessage("Realizar esta acción con " + HelperApp.formatAmount(this, products.size()) + " artículos demorará aproximadamente " + tiempoEstimado + " segundos.\n" +
                    "Puede aplicar filtros para agilizar el proceso.\n\n¿Confirma el proceso?");

            confirmIrNuevo.setCancelable(false);
            confirmIrNuevo.setPositiveButton("SI", new PreviewConfirmListener(this));
            confirmIrNuevo.setNegativeButton("NO", new NoOpNeutralListener());
            Dialog dialog = confirmIrNuevo.create();
            dialog.show();
            // The message view exists only once the dialog is shown, so the typeface is set after
            // show().
            TextView textView = dialog.findViewById(android.R.id.message);
            Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            pdfTask = new PdfExportTask();
            pdfTask.execute();
        }
    }

    /**
     * Loads DCIM/imageName, recompresses it as JPEG at quality 100 into an iText image, and fits
     * it into A4 (595 by 842 points) less 120 points of width and 80 of height, that is 475 by
     * 762, placed at y 40. The source file is then deleted, so a second call with the same name
     * finds it only if it was written again. A file that cannot be decoded leaves bitmap null;
     * compress then throws, and that fails the whole PDF export.
     */
    public final Image loadImageFromDcim(String imageName) throws IOException, BadElementException {
        String dcimDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
        String imagePath = dcimDir + "/" + imageName;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        Image image = Image.getInstance(stream.toByteArray());
        Rectangle pageSize = PageSize.A4;
        image.scaleToFit(pageSize.getWidth() - 120, pageSize.getHeight() - 80);
        image.setAbsolutePosition(pageSize.getBorderWidthLeft() + 40, 40);
        File deleteFile = new File(imagePath);
        deleteFile.delete();
        return image;
    }

    /**
     * Builds the group banner between the page header and the product table: a borderless 10-point
     * spacer, a bordered 10-point blank, the rubro on a dark gray band, a 5-point blank, and the
     * subrubro on a lighter gray band indented 20 points. Empty names become a single space so
     * each band keeps its height, and no cell wraps its text.
     */
    public final PdfPTable buildGroupHeader(String rubro, String subrubro) throws DocumentException {
        PdfPTable rubroTable = new PdfPTable(1);
        rubroTable.setWidthPercentage(100);
        rubroTable.setPaddingTop(10);
        Paragraph paragraph = new Paragraph(" ");
        PdfPCell cell = new PdfPCell();
        cell.setBorderWidthBottom(0);
        cell.addElement(paragraph);
        cell.setNoWrap(true);
        cell.setFixedHeight(10);
        cell.setBorder(0);
        rubroTable.addCell(cell);
        paragraph = new Paragraph(" ");
        cell = new PdfPCell();
        cell.setBorderWidthBottom(0);
        cell.addElement(paragraph);
        cell.setNoWrap(true);
        cell.setFixedHeight(10);
        rubroTable.addCell(cell);
        paragraph = new Paragraph(rubro.equals("") ? " " : rubro, headerFont);
        paragraph.setLeading(0, 1);
        Chunk chunk = new Chunk(rubro.equals("") ? " " : rubro, headerFont);
        Phrase phrase = new Phrase(chunk);
        cell = new PdfPCell(phrase);
        cell.setNoWrap(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(BaseColor.DARK_GRAY);
        cell.setPaddingRight(5);
        cell.setPaddingLeft(5);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        rubroTable.addCell(cell);
        paragraph = new Paragraph(" ");
        cell = new PdfPCell();
        cell.setNoWrap(true);
        cell.setFixedHeight(5);
        cell.addElement(paragraph);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        rubroTable.addCell(cell);
        chunk = new Chunk(subrubro.equals("") ? " " : subrubro, sectionFont);
        phrase = new Phrase(chunk);
        cell = new PdfPCell(phrase);
        cell.setNoWrap(true);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(BaseColor.GRAY);
        cell.setPaddingRight(5);
        cell.setPaddingLeft(20);
        cell.setBorderWidthTop(0);
        cell.setBorderWidthBottom(0);
        rubroTable.addCell(cell);
        return rubroTable;
    }

    /**
     * Shows exactly one of the list, bar chart and pie chart views for the clicked icon; any other
     * id changes nothing. arrowIndicator stands in for the list view, so it must already have been
     * set by PrepareDataTask.
     */
    public final void showChartView(int view) {
        switch (view) {
            case R.id.icon_lista:
                arrowIndicator.setVisibility(View.VISIBLE);
                barChartLayout.setVisibility(View.GONE);
                pieChart.setVisibility(View.GONE);
                break;
            case R.id.icon_grafico:
                arrowIndicator.setVisibility(View.GONE);
                barChartLayout.setVisibility(View.VISIBLE);
                pieChart.setVisibility(View.GONE);
                break;
            case R.id.icon_grafico2:
                arrowIndicator.setVisibility(View.GONE);
                barChartLayout.setVisibility(View.GONE);
                pieChart.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Copies the column switches from Productos into the activity fields and, for the preview,
     * builds the pager adapter off the UI thread. When it finishes, it either starts the direct
     * export or attaches the adapter to the pager.
     */
    public final class PrepareDataTask extends AsyncTask<Void, String, Void> {
        public dialogs.ProgressWaitDialog progressDialog;
        public final ProductosPreview activity = ProductosPreview.this;

        @Override
        public final void onPreExecute() {
            progressDialog = new dialogs.ProgressWaitDialog(activity, getString(R.string.preparando_informacion), false);
            progressDialog.show();
        }

        @Override
        public final Void doInBackground(Void[] unused) {
            ArrayList<ProductModel> dtoAutoSegunBulto = new ArrayList<>();
            showInternalTax = false;
            showIva = false;
            showQuantity = false;
            showDiscount = false;
            AppDatabase db = AppDatabase.getInstance(activity);
            // CANT is driven by Productos.showDiscountColumn and DTO by
            // Productos.showPreAuthColumn, the same mapping ExcelExportTask uses.
            showInternalTax = Productos.showInternalTaxes;
            showIva = Productos.showIva;
            showQuantity = Productos.showDiscountColumn;
            showDiscount = Productos.showPreAuthColumn;
            // The adapter is needed only for the preview. A direct export (nextAction 0) never
            // builds it, and pager and arrowIndicator stay unset.
            if (nextAction != 0) {
                pagerAdapter = new ProductPagerAdapter3(activity, mode, client, user, pages,
                        groupOption, products.size(),
                        filters, showStock, boxFlags, labels, showInternalTax, showIva, showDiscount, showQuantity, Productos.showStarColumn, showImages);
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // If the activity was destroyed while the task ran, neither the export nor the pager
            // setup happens.
            if (!isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // With images in preview mode the dialog is left open here.
                    if (!showImages || nextAction == 0) {
                        progressDialog.dismiss();
                    }
                }
                // Direct export: with images, the work goes to ShareRequestTask; otherwise a new
                // PdfExportTask is stored in pdfTask and started.
                if (nextAction == 0) {
                    if (showImages) {
                        new ShareRequestTask().execute();
                    } else {
                        pdfTask = new PdfExportTask();
                        pdfTask.execute();
                    }
                } else {
                    arrowIndicator = findViewById(R.id.viewPagerArrowIndicator);
                    pager = findViewById(R.id.pager);
                    pager.setAdapter(pagerAdapter);
                    // With images, every page view must stay attached because PdfExportTask copies
                    // each page's drawing cache through pager.getChildAt. The layout listener
                    // receives this task.
                    if (showImages) {
                        // Mantiene todas las páginas cargadas
                        pager.setOffscreenPageLimit(pages.size());
                        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ProductosLayoutListener(this));
                    }
                    arrowIndicator.setViewPager(pager);
                }
            }
        }
    }

    /**
     * Writes the report as an .xls workbook in the app's external files directory and offers it
     * through the share chooser. Unlike the PDF, hidden columns are left out entirely and the
     * following columns move left. Each extra discount line becomes a full row that repeats code,
     * detail and price.
     */
    public final class ExcelExportTask extends AsyncTask<Void, String, Boolean> {
        public dialogs.ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(activity, getString(R.string.generando_excel), false);
            // Cancelling dismisses the dialog and cancels the task; only a standalone Excel run
            // (nextAction 2) also closes the activity.
            progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    progressDialog.dismiss();
                    cancel(true);
                    if (nextAction == 2) {
                        finish();
                    }
                }
            };
            progressDialog.show();
        }

        @Override
        public final Boolean doInBackground(Void[] unused) {
            // The workbook is named after reportTitle, not reportFileName, so the Excel name
            // carries no .pdf part.
            String fileName = adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportTitle, ".xls");
            boolean internalTaxColumn = Productos.showInternalTaxes;
            boolean ivaColumn = Productos.showIva;
            boolean quantityColumn = Productos.showDiscountColumn;
            boolean discountColumn = Productos.showPreAuthColumn;
            ArrayList<ProductModel> productList = new ArrayList<>();
            // All pages are flattened into one list, so the sheet has no page breaks or group
            // banners.
            for (int i = 0; i < pages.size(); i++) {
                productList.addAll(pages.get(i));
            }
            boolean isReportSaved;
            // Writing needs external storage mounted read-write. Otherwise the task logs the state
            // and returns false without building the workbook.
            if ("mounted".equals(Environment.getExternalStorageState())
                    && !"mounted_ro".equals(Environment.getExternalStorageState())) {
                HSSFWorkbook workbook = new HSSFWorkbook();
                // Estilo de las celdas de encabezado
                HSSFCellStyle headerStyle = workbook.createCellStyle();
                // All header cells share this one style with a solid foreground fill.
                headerStyle.setFillForegroundColor((short) 22);
                headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                HSSFSheet sheet = workbook.createSheet();
                String formattedTime = HelperApp.getCurrentDate("dd/MM/yyyy HH:mm");
                String headerTitle;
                String subtitle;
                if (mode == 1) {
                    headerTitle = "LISTA DE PRECIOS";
                    subtitle = "Lista de Precios al: ";
                } else if (mode == 2) {
                    headerTitle = "PRODUCTOS ESTRELLA";
                    subtitle = "Productos Estrella al: ";
                } else if (mode == 3) {
                    headerTitle = "PRODUCTOS MAS PEDIDOS";
                    subtitle = "Productos mas Pedidos al: ";
                } else {
                    headerTitle = "LISTA DE PRODUCTOS";
                    subtitle = "Lista de Productos al: ";
                }
                // Rows 0 to 2 hold the title, the dated subtitle and the item count; row 3 stays
                // empty, row 4 holds the column titles, and products start at row 5.
                sheet.createRow(0).createCell(0).setCellValue(headerTitle);
                sheet.createRow(1).createCell(0).setCellValue(subtitle + formattedTime);
                sheet.createRow(2).createCell(0).setCellValue("Cantidad de items mostrados: " + productList.size());
                HSSFRow headerRow = sheet.createRow(4);
                double percentBonificacion = Double.parseDouble(client.getBonifica());
                HSSFCell headerCell = headerRow.createCell(0);
                headerCell.setCellValue("CODIGO");
                headerCell.setCellStyle(headerStyle);
                headerCell = headerRow.createCell(1);
                headerCell.setCellValue("DETALLE");
                headerCell.setCellStyle(headerStyle);
                // In the price layout the column index advances only for the switches that are on.
                // For example, with quantity off, discount on, no bonification, internal tax off
                // and IVA on, the titles land at PRECIO 2, DTO 3, IVA 4 and PRECIO FINAL 5.
                if (mode != 0 && mode != 2 && mode != 3) {
                    headerCell = headerRow.createCell(2);
                    headerCell.setCellValue("PRECIO");
                    headerCell.setCellStyle(headerStyle);
                    int column;
                    if (quantityColumn) {
                        headerCell = headerRow.createCell(3);
                        headerCell.setCellValue("CANT");
                        headerCell.setCellStyle(headerStyle);
                        column = 4;
                    } else {
                        column = 3;
                    }
                    if (discountColumn) {
                        headerCell = headerRow.createCell(column);
                        headerCell.setCellValue("DTO");
                        headerCell.setCellStyle(headerStyle);
                        column++;
                    }
                    if (percentBonificacion != 0 && Productos.showStarColumn) {
                        headerCell = headerRow.createCell(column);
                        headerCell.setCellValue("BONIF.");
                        headerCell.setCellStyle(headerStyle);
                        column++;
                    }
                    if (internalTaxColumn) {
                        headerCell = headerRow.createCell(column);
                        headerCell.setCellValue("IMP. INT");
                        headerCell.setCellStyle(headerStyle);
                        column++;
                    }
                    if (ivaColumn) {
                        headerCell = headerRow.createCell(column);
                        headerCell.setCellValue("IVA");
                        headerCell.setCellStyle(headerStyle);
                        column++;
                    }
                    headerCell = headerRow.createCell(column);
                    headerCell.setCellValue("PRECIO FINAL");
                    headerCell.setCellStyle(headerStyle);
                } else {
                    // In the non-price layout, especie and subespecie get columns only when their
                    // label is non-empty. STOCK follows in the next free column under the same
                    // mode and showStock rule as the PDF.
                    int column;
                    if (!labels[7].isEmpty()) {
                        headerCell = headerRow.createCell(2);
                        headerCell.setCellValue(labels[7]);
                        headerCell.setCellStyle(headerStyle);
                        column = 3;
                    } else {
                        column = 2;
                    }
                    if (!labels[8].isEmpty()) {
                        headerCell = headerRow.createCell(column);
                        headerCell.setCellValue(labels[8]);
                        headerCell.setCellStyle(headerStyle);
                        column++;
                    }
                    if (mode == 0 || showStock != 0) {
                        headerCell = headerRow.createCell(column);
                        headerCell.setCellValue("STOCK");
                        headerCell.setCellStyle(headerStyle);
                    }
                }
                // Filas agregadas por los descuentos adicionales de cada producto
                int extraRows = 0;
                for (int i = 0; i < productList.size(); i++) {
                    ProductModel product = productList.get(i);
                    // A product's first row is its index plus five, plus every extra row added for
                    // earlier products. For example, if product 0 has three discount entries it
                    // fills rows 5 to 7, and product 1 starts at 1 + 5 + 2 = 8.
                    int rowIndex = i + 5;
                    HSSFRow row = sheet.createRow(rowIndex + extraRows);
                    String code = product.getIdentificador();
                    String detail = product.getName();
                    row.createCell(0).setCellValue(code);
                    row.createCell(1).setCellValue(detail);
                    if (mode != 0 && mode != 2 && mode != 3) {
                        String priceText = currencySymbol + HelperApp.formatAmount(activity, Double.parseDouble(product.price));
                        row.createCell(2).setCellValue(priceText);
                        ArrayList<double[]> dtoList = AppDatabase.getInstance(activity).getDtoAutoList(client, product.grupo_dto, user.getPermisos().codigoempresa, Productos.dtoAutoCompartirClause, product.incremento, product.getBulto());
                        // A product without automatic discounts still takes one row, with no discount.
                        if (dtoList.isEmpty()) dtoList.add(new double[6]);
                        // column restarts at 3 for each extra discount row, which repeats code,
                        // detail and price in columns 0 to 2.
                        int column = 3;
                        for (int dtoIndex = 0; dtoIndex < dtoList.size(); dtoIndex++) {
                            if (dtoIndex != 0) {
                                extraRows++;
                                row = sheet.createRow(rowIndex + extraRows);
                                row.createCell(0).setCellValue(code);
                                row.createCell(1).setCellValue(detail);
                                row.createCell(2).setCellValue(priceText);
                                column = 3;
                            }
                            if (quantityColumn) {
                                row.createCell(column).setCellValue(HelperApp.trimDecimals(activity, String.valueOf(dtoList.get(dtoIndex)[5])));
                                column++;
                            }
                            double precio = Double.parseDouble(product.price);
                            // Same price chain as the PDF table. Here the second element returned
                            // by applyDiscounts also gives precioConDescuento, which feeds the
                            // discount text together with the five trimmed entry values and the
                            // product's desprea.
                            double[] discounts = HelperApp.applyDiscounts(activity, precio, dtoList.get(dtoIndex)[0], dtoList.get(dtoIndex)[1],
                                    dtoList.get(dtoIndex)[2], dtoList.get(dtoIndex)[3], dtoList.get(dtoIndex)[4], product.getDesprea(),
                                    product.getDtopromo());
                            double descuento = discounts[0];
                            double precioConDescuento = precio - discounts[1];
                            double neto = precio - descuento;
                            double bonificacion = (percentBonificacion / 100.0) * neto;
                            if (product.getApboni().equals("0")) {
                                bonificacion = 0;
                            }
                            String discountText;
                            // A zero discount leaves the text empty, but the DTO cell is still
                            // written when that column is on.
                            if (descuento != 0) {
                                String[] discountValues = new String[6];
                                discountValues[0] = HelperApp.trimDecimals(activity, String.valueOf(dtoList.get(dtoIndex)[0]));
                                discountValues[1] = HelperApp.trimDecimals(activity, String.valueOf(dtoList.get(dtoIndex)[1]));
                                discountValues[2] = HelperApp.trimDecimals(activity, String.valueOf(dtoList.get(dtoIndex)[2]));
                                discountValues[3] = HelperApp.trimDecimals(activity, String.valueOf(dtoList.get(dtoIndex)[3]));
                                discountValues[4] = HelperApp.trimDecimals(activity, String.valueOf(dtoList.get(dtoIndex)[4]));
                                discountValues[5] = HelperApp.trimDecimals(activity, product.getDesprea());
                                discountText = HelperApp.buildDiscountText(activity, currencySymbol, HelperApp.formatAmount(activity, precioConDescuento), discountValues);
                            } else {
                                discountText = "";
                            }
                            if (discountColumn) {
                                row.createCell(column).setCellValue(discountText);
                                column++;
                            }
                            if (percentBonificacion != 0 && Productos.showStarColumn) {
                                row.createCell(column).setCellValue(currencySymbol + HelperApp.formatAmount(activity, bonificacion));
                                column++;
                            }
                            if (internalTaxColumn) {
                                double impinternos = product.impinternos;
                                row.createCell(column).setCellValue(currencySymbol + HelperApp.formatAmount(activity, impinternos));
                                column++;
                            }
                            double gravado = neto - bonificacion;
                            double impuesto = (product.iva / 100.0) * gravado;
                            if (ivaColumn) {
                                row.createCell(column).setCellValue(currencySymbol + HelperApp.formatAmount(activity, impuesto));
                                column++;
                            }
                            if (internalTaxColumn) {
                                if (product.impinternos != -1) {
                                    gravado += product.impinternos;
                                }
                            }
                            // The final price text is the formatted total followed by ".-", with
                            // the currency symbol in front.
                            double total = gravado + impuesto;
                            String totalText = String.format("%s%s.-", HelperApp.formatAmount(activity, total), "");
                            row.createCell(column).setCellValue(adaptadores.StringViewUtils.appendBoth(new StringBuilder(), currencySymbol, totalText));
                            column++;
                        }
                    } else {
                        String stockText = "";
                        int column;
                        if (!labels[7].isEmpty()) {
                            row.createCell(2).setCellValue(product.especie);
                            column = 3;
                        } else {
                            column = 2;
                        }
                        if (!labels[8].isEmpty()) {
                            row.createCell(column).setCellValue(product.subespecie);
                            column++;
                        }
                        // A stock value that cannot be parsed is written as 0. The in-stock and
                        // out-of-stock texts follow the PDF rule, without colours.
                        if (mode == 0 || showStock != 0) {
                            try {
                                double stock = Double.parseDouble(product.stock);
                                if (showStock == 1) {
                                    String amount = HelperApp.formatAmount(activity, stock).replace(",00", "");
                                    stockText = amount.endsWith(".0") ? amount.replace(",0", "") : amount;
                                } else {
                                    stockText = stock <= 0 ? "[sin stock]" : "[en stock]";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                stockText = "0";
                            }
                            row.createCell(column).setCellValue(stockText);
                        }
                    }
                }
                // Auto-sizing covers columns 0 to 8, the widest layout.
                sheet.autoSizeColumn(0);
                sheet.autoSizeColumn(1);
                sheet.autoSizeColumn(2);
                sheet.autoSizeColumn(3);
                sheet.autoSizeColumn(4);
                sheet.autoSizeColumn(5);
                sheet.autoSizeColumn(6);
                sheet.autoSizeColumn(7);
                sheet.autoSizeColumn(8);
                // The stream is closed in finally even when writing fails, and a close error is
                // ignored.
                File file = new File(activity.getExternalFilesDir(null), fileName);
                FileOutputStream stream = null;
                try {
                    stream = new FileOutputStream(file);
                    workbook.write(stream);
                    Log.w("FileUtils", "Writing file" + file);
                    isReportSaved = true;
                } catch (IOException e) {
                    Log.w("FileUtils", "Error writing " + file, e);
                    isReportSaved = false;
                } catch (Exception e) {
                    Log.w("FileUtils", "Failed to save file", e);
                    isReportSaved = false;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // The chooser opens only for a saved file that exists. In the price layout, the
                // subject and text name the client. Above API level 23, the file is offered
                // through the app's FileProvider authority with a read grant; older versions get a
                // plain file URI.
                if (isReportSaved && file.exists()) {
                    Intent intent = IntentFactory.create(Intent.ACTION_SEND, "application/excel", 1);
                    if (mode != 0 && mode != 2 && mode != 3) {
                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                String.format("%s | %s", fileName, client.getName()));
                        intent.putExtra(Intent.EXTRA_TEXT,
                                String.format("%s del cliente %s", fileName, client.getName()));
                    } else {
                        intent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s", fileName));
                        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s", fileName));
                    }
                    Uri uri;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(activity,
                                getApplicationContext().getPackageName() + ".fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivityForResult(Intent.createChooser(intent, "Compartir vía"), 1);
                }
            } else {
                Log.e("FileUtils", "Storage not available or read only");
                isReportSaved = false;
            }
            return isReportSaved;
        }

        @Override
        public final void onPostExecute(Boolean isReportSaved) {
            // Dismisses the dialog and finishes the activity whether or not the file was saved.
            progressDialog.dismiss();
            finish();
        }
    }

    /**
     * Server route for sharing: collects product identifiers in the background, then sends a GET
     * request with the user, company, client, mode and filters. The outcome is left to the
     * response and error handlers, which receive the activity and a new progress dialog.
     */
    public final class ShareRequestTask extends AsyncTask<Void, String, Void> {
        public dialogs.ProgressWaitDialog progressDialog;
        public ArrayList productNames;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(activity, getString(R.string.obteniendo_informacion), true);
            productNames = new ArrayList();
            progressDialog.show();
        }

        @Override
        public final Void doInBackground(Void[] unused) {
            // Identifiers are collected only when the report does not cover all products; with
            // allProducts, the list sent is empty.
            if (!allProducts) {
                for (int i = 0; i < pages.size(); i++) {
                    for (int j = 0; j < pages.get(i).size(); j++) {
                        productNames.add(pages.get(i).get(j).getIdentificador());
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void unused) {
            if (!isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The first dialog is replaced by a second one whose cancel callback is a
                // ProductosCancelListener; the response and error handlers are given this second
                // dialog.
                ArrayList productNames2 = productNames;
                dialogs.ProgressWaitDialog progressDialog = new dialogs.ProgressWaitDialog(activity, getString(R.string.obteniendo_informacion), true);
                progressDialog.cancelCallback = new ProductosCancelListener(activity);
                progressDialog.show();
                String authToken = HelperApp.getAuthorization(activity);
                String server;
                try {
                    // The server base comes from the fourth column of the SERVER app master row.
                    // No row gives an empty base, and a failed query gives the literal ocupado;
                    // both still go into the URL.
                    Cursor rs = AppDatabase.getInstance(activity).getAppMaster("SERVER");
                    if (rs != null && rs.getCount() > 0) {
                        rs.moveToFirst();
                        server = rs.getString(3);
                    } else {
                        server = "";
                    }
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    server = "ocupado";
                }
                String macAddress = HelperApp.getMacAddress();
                String userCode = user.getIdUsuario();
                String company = adaptadores.StringViewUtils.appendBoth(new StringBuilder(), user.getPermisos().codigoempresa, "");
                String rubroysubrubro = "0";
                // porrubysub is 1 when any rubro filters were passed, otherwise 0.
                if (rubroFilters.size() > 0) {
                    rubroysubrubro = "1";
                }
                String client_id = client.getIdentificador();
                String extra = "/apph/listapre/pdf/compartir";

                // Query values are inserted as they are, and precio carries the mode number.
                // parametersFilters is appended directly after the cliente value, so any
                // parameters it carries must begin with &.
                String GET_URL = String.format("%s%s?authorization=%s&mac=%s&idusuario=%s&empresa=%s&porrubysub=%s&precio=%s&cliente=%s%s",
                        server, extra, authToken, macAddress, userCode, company, rubroysubrubro, mode, client_id, parametersFilters);
                // The request is stored in pendingRequest and queued on the shared AppController
                // queue, with the identifier list attached.
                pendingRequest = new ProductosRequest(activity, GET_URL, new EmailResponseHandler(activity, progressDialog), new ProductosLoadErrorListener(activity, progressDialog), productNames2);
                AppController.getInstance().addToRequestQueue(pendingRequest);
            }
        }
    }

    /**
     * Builds the PDF. onPreExecute opens the document on the UI thread. doInBackground adds one
     * page per entry of pages, then two chart pages in mode 3, closes the document and opens the
     * share chooser. onPostExecute reports failure. Any exception other than a single page's
     * DocumentException aborts the export and closes the document if it is still open.
     */
    public final class PdfExportTask extends AsyncTask<Void, String, Boolean> {
        public dialogs.ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(activity, getString(R.string.generando_pdf), false);
            // The bar advances by one per page, so its maximum is the page count.
            progressDialog.setMax(pages.size());
            progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    progressDialog.dismiss();
                    pdfTask.cancel(true);
                    if (nextAction == 0) {
                        finish();
                    }
                }
            };
            progressDialog.show();
            if (mode == 3) {
                barChartLayout.setVisibility(View.VISIBLE);
            }
            // The A4 document is opened here on the UI thread. A failure to open the writer is
            // logged and leaves document null, so doInBackground reports failure.
            Rectangle pagesize = PageSize.A4;
            document = new Document(pagesize);
            // The output file comes from DownloadStorage under reportFileName, and full
            // compression is switched on before the document is opened.
            outputFile = DownloadStorage.getInstance(getApplicationContext()).prepareFile(reportFileName);
            float imageHeight = pagesize.getHeight();
            try {
                PdfWriter.getInstance(document, new FileOutputStream(outputFile)).setFullCompression();
                document.open();
                setDocumentMetadata();
            } catch (DocumentException documentexception) {
                documentexception.printStackTrace();
                document = null;
            } catch (FileNotFoundException fileexception) {
                fileexception.printStackTrace();
                document = null;
            }
        }

        @Override
        public final Boolean doInBackground(Void[] unused) {
            boolean pdfCreated;
            try {
                if (document == null) {
                    throw new DocumentException("Document not open");
                }
                PdfPTable headerTable = buildHeaderTable();
                String companyName = AppDatabase.getInstance(activity).getClienteConfig(user.getPermisos().codigoempresa);
                if (!companyName.contains("saint julien")) {
                    companyName.contains("la maison");
                }

                // Client data is filled only for mode 1, the only mode that prints the client
                // block. An empty identificador shows the idweb as "(idweb) | name", an empty
                // postal code shows "(----) - location - province", and a CUIT of "0" shows NO
                // INFORMADO.
                String[] clientInfo = new String[8];

                AppDatabase db = AppDatabase.getInstance(activity);

                if (mode == 1) {
                    clientInfo[0] = new StringBuilder("(")
                            .append(client.getIdentificador().equals("") ? client.getIdweb() : client.getIdentificador())
                            .append(") | ")
                            .append(String.format("%s", client.getName())).toString();
                    clientInfo[1] = String.format("%s", client.getAddress());
                    clientInfo[2] = String.format("(%s) - %s - %s", client.getCodigoPostal().isEmpty() ? "----" : client.getCodigoPostal(),
                            client.getLocation(), client.getProvince());
                    clientInfo[3] = db.getTipoRes(client.getTipoResponsable());
                    clientInfo[4] = String.format("%s", client.getCuit().equals("0") ? "NO INFORMADO" : client.getCuit());
                    clientInfo[5] = client.getListapre();
                    clientInfo[6] = client.getVersion();
                    clientInfo[7] = db.getEmpresaNombre(user.getPermisos().codigoempresa);
                }


                // footerData 0 and 1 stay fixed for the whole document; 2 and 3 are rewritten for
                // each page.
                String[] footerData = new String[4];
                footerData[0] = footerInfo;
                footerData[1] = filters;

                for (int i = 0; i < pages.size(); i++) {
                    try {
                        document.newPage();
                        // Table page order: header, client block in mode 1, group banner when
                        // grouping, products, footer. The banner uses the rubro and subrubro of
                        // the page's first product.
                        if (!showImages) {
                            document.add(headerTable);
                            if (mode == 1) {
                                document.add(buildClientTable(clientInfo));
                            }
                            if (groupOption != 0) {
                                PdfPTable groupHeader = buildGroupHeader(
                                        pages.get(i).get(0).rubro,
                                        pages.get(i).get(0).subrubro
                                );
                                document.add(groupHeader);
                            }
                            document.add(buildProductTable(i));
                            // For the second of five pages holding 40 of 180 products, the footer
                            // reads (40 de 180) and (2 de 5).
                            footerData[2] = "(" + pages.get(i).size() + " de " + products.size() + ")";
                            footerData[3] = "(" + (i + 1) + " de " + pages.size() + ")";
                            document.add(buildFooterTable(footerData));
                        } else {
                            // Image page: the pager's child views are used in reverse order, with
                            // page i taking child pages.size() - 1 - i. Each view is copied from
                            // its drawing cache as a JPEG at quality 100 and fitted into A4 with
                            // the same margins as the chart images.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            View page = pager.getChildAt(pages.size() - 1 - i);
                            page.setDrawingCacheEnabled(true);
                            page.buildDrawingCache();
                            page.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            Image image = Image.getInstance(stream.toByteArray());
                            Rectangle pageSize = PageSize.A4;
                            image.scaleToFit(pageSize.getWidth() - 120, pageSize.getHeight() - 80);
                            image.setAbsolutePosition(pageSize.getBorderWidthLeft() + 40, 40);
                            document.add(image);
                        }
                    } catch (DocumentException documentexception) {
                        // A DocumentException on one page is only logged. The page keeps whatever
                        // was added before the failure, and the loop moves on.
                        documentexception.printStackTrace();
                    }
                    // Progress advances for every page, including pages that failed.
                    pdfTask.progressDialog.incrementProgressBy(1);
                }
                // Mode 3 ends with a titled page carrying the bar chart image and a last page with
                // the pie chart image, both read from DCIM through loadImageFromDcim.
                if (mode == 3) {
                    document.newPage();
                    Paragraph paragraph = new Paragraph("\n\n\nProductos Mas Pedidos", titleFont);
                    paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                    document.add(paragraph);
                    document.add(loadImageFromDcim("bar.jpg"));
                    document.newPage();
                    document.add(loadImageFromDcim("pie.jpg"));
                }

                document.close();
                // A successful export records the grouping option in Productos.exportOptions, each
                // value once.
                if (!Productos.exportOptions.contains(String.valueOf(groupOption))) {
                    Productos.exportOptions.add(String.valueOf(groupOption));
                }
                pdfCreated = true;
            } catch (Exception e) {
                e.printStackTrace();
                pdfCreated = false;
                // On failure, the document is closed if it is still open; an error while closing
                // is only logged.
                if (document != null && document.isOpen()) {
                    try {
                        document.close();
                    } catch (Exception closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
            // The chooser is offered only after a complete document. Price layouts put the client
            // name in the subject and text. The name shown there is reportTitle plus .pdf, while
            // the file itself is named by reportFileName.
            if (pdfCreated) {
                Intent intent = IntentFactory.create(Intent.ACTION_SEND, "application/pdf", 1);
                if (mode != 0 && mode != 2 && mode != 3) {
                    // Lista con datos del cliente
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            String.format("%s | %s",
                                    adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportTitle, ".pdf"), client.getName()));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            String.format("%s del cliente %s",
                                    adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportTitle, ".pdf"), client.getName()));
                } else {
                    // Lista general
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            String.format("%s",
                                    adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportTitle, ".pdf")));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            String.format("%s",
                                    adaptadores.StringViewUtils.appendBoth(new StringBuilder(), reportTitle, ".pdf")));
                }

                Uri uri;
                // The URI rule is the same as in the Excel export: FileProvider with a read grant
                // above API level 23, a file URI below that.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".fileprovider", outputFile);
                } else {
                    uri = Uri.fromFile(outputFile);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivityForResult(Intent.createChooser(intent, "Compartir vía"), 1);
            }
            return pdfCreated;
        }

        @Override
        public final void onPostExecute(Boolean isReportSaved) {
            progressDialog.dismiss();
            // Only failure is handled here: a toast, and for a direct export the activity closes.
            // After success, the activity waits for the chooser to return to onActivityResult.
            if (!isReportSaved) {
                Toast.makeText(activity, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
                if (nextAction == 0) {
                    finish();
                }
            }
        }
    }

    /**
     * Each resume deletes the files listed in the static tempFiles and starts a new empty list, so
     * files registered before leaving the screen are removed when it comes back.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (tempFiles != null) {
            for (int i = 0; i < tempFiles.size(); i++) {
                if (((File) tempFiles.get(i)).exists()) {
                    ((File) tempFiles.get(i)).delete();
                }
            }
        }
        tempFiles = new ArrayList();
    }
}
