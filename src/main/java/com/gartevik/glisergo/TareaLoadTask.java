/*
 * Handles the server reply that reloads a task in TareasActivity. onPreExecute shows the wait
 * dialog in the inherited progressDialog field, and onPostExecute closes it. Only when "res" is
 * "1" does it apply the reply. It builds the file list from "listFileModels" and sets it on the
 * task and in CommonUtils.sharedValue. When "actualizar" is 1 it also updates the forms and the
 * dynamic comment and saves the task as a row in the "tareas" table.
 */
package com.gartevik.glisergo;

import android.database.sqlite.SQLiteStatement;

import config.CommonUtils;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.HttpRequestTask;

import java.util.ArrayList;

import modelos.FileModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TareaLoadTask extends HttpRequestTask {

	/**
	 * The screen whose tarea, views and database context the reply is applied to.
	 */
	public final TareasActivity activity;

    public TareaLoadTask(TareasActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public final void onPostExecute(final Object o) {
        final String string = (String)o;
        String string2 = "";
        JSONObject parsed = null;
        JSONObject response;
        // A null or empty reply leaves string2 empty, so nothing is applied and only the dialog is
        // closed.
        if (string == null || string.isEmpty()) {
            response = parsed;
        }
        else {
            try {
                response = new JSONObject(string);
                parsed = response;
                if (response.has("res")) {
                    string2 = response.getString("res");
                    parsed = response;
                }
                response = parsed;
            }
            catch (JSONException e) {
                e.printStackTrace();
                response = parsed;
            }
        }
        // When string2 is "1", response was parsed without error, so it is not null below.
        if (string2.equals("1")) {
            try {
                // All three keys are read first. If any is missing, getString or getJSONArray
                // throws JSONException before the task is changed.
                final String string3 = response.getString("json");
                final JSONArray jsonArray = response.getJSONArray("listFileModels");
                final String string4 = response.getString("comentarioDinamico");
                final ArrayList<FileModel> list = new ArrayList<>();

                TareasActivity activity = this.activity;

                if (jsonArray != null) {
                    for (int length = jsonArray.length(), i = 0; i < length; ++i) {
                        // Each element is turned back into a string and mapped to a FileModel by
                        // Gson.
                        final FileModel fileModel = new com.google.gson.Gson().fromJson(jsonArray.get(i).toString(), FileModel.class);
                        list.add(fileModel);
                    }
                    activity.tarea.setArchivos(list);
                    // The same list is placed in the static CommonUtils.sharedValue for other
                    // screens to read.
                    CommonUtils.sharedValue = list;
                    activity.updateArchivosCount();
                }
                // The files are already applied by now. If "actualizar" is missing, the exception
                // skips only the form and comment update and the save.
                if (response.getInt("actualizar") == 1) {
                    activity.tarea.setFormularios(string3);
                    // The forms are rebuilt from the stored json right after setFormularios.
                    activity.loadFormsFromJson(activity.tarea.getFormularios());
                    activity.tarea.setComentarioDinamico(string4);
                    activity.etComentarioDinamico.setText(activity.tarea.getComentarioDinamico());
                    // The whole task is turned into JSON by Gson and inserted under its id in
                    // "tareas" with the current time.
                    final AppDatabase db = AppDatabase.getInstance(activity);
                    final Object[] statements = HelperApp.prepareInsertStatement(db, "tareas");
                    final String tareaJson = new com.google.gson.Gson().toJson(activity.tarea);
                    final String tareaId = activity.tarea.getId();
                    final SQLiteStatement sqLiteStatement = (SQLiteStatement)statements[0];
                    final JSONObject object = new JSONObject(tareaJson);
                    db.insertRow(tareaId, tareaJson, "tareas", sqLiteStatement, object, AppDatabase.currentDateTime());
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached after a failed parse, a result other than "1" and a caught JSONException, so the
        // dialog closes in those cases too.
        this.progressDialog.dismiss();
    }

    @Override
    public final void onPreExecute() {
        // Created here rather than in the constructor, so each run gets a new dialog tied to the
        // activity.
        this.progressDialog = new ProgressWaitDialog(this.activity, "", true);
        this.progressDialog.show();
    }
}
