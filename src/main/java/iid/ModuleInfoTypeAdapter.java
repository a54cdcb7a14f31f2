/*
 * One stateless class that implements seven unrelated one-method interfaces, so a single object
 * can be handed to each kind of caller. The five static instances come from the same no-field
 * class and behave the same way. Some methods only delegate: to Registrar for creating an
 * instance, to FirebaseCommonRegistrar for cleaning the installer name, and to Gson's
 * LinkedTreeMap for construction. parse reads one JSON object into a BinaryImage.
 */
package iid;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;

import alertcallbacks.AlertClickListener;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.iid.Registrar;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import components.DependencyContainer;
import components.InstanceFactory;

import java.io.IOException;

import jsonencoding.JsonDataEncoder;

import platform.PlatformFlags;

import reportmodel.BinaryImage;
import reportmodel.Report;

import reports.ReportJsonCodec;

import transport.PayloadTransformer;

import versions.LibraryVersions;

public final class ModuleInfoTypeAdapter implements InstanceFactory, ObjectConstructor, ReportJsonCodec.ValueParser, Continuation, PayloadTransformer, LibraryVersions.VersionExtractor, AlertClickListener {

    public static final ModuleInfoTypeAdapter INSTANCE_D = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_E = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_F = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_G = new ModuleInfoTypeAdapter();
    public static final ModuleInfoTypeAdapter INSTANCE_H = new ModuleInfoTypeAdapter();

    /**
     * Doing nothing when confirmed, so as an alert callback it only lets the dialog close.
     */
    @Override
    public void onConfirm() {}

    @Override
    public String extract(Context context) {
        // getInstallerPackageName returns null when no installer is recorded, for example for a
        // sideloaded app, and that case gives "".
        String installerPackageName = context
                .getPackageManager()
                .getInstallerPackageName(context.getPackageName());
        return installerPackageName != null
                ? FirebaseCommonRegistrar.safeValue(installerPackageName)
                : "";
    }

    @Override
    public Object then(Task task) {
        Object status = PlatformFlags.STATE;
        // Always yields the Integer 403, whatever the task's outcome.
        return 403;
    }

    @Override
    public Object create(DependencyContainer container) {
        // Builds the instance by delegating to the container-based factory in Registrar.
        return Registrar.createInstanceIdInternal(container);
    }

    @Override
    public Object construct() {
        return new LinkedTreeMap();
    }

    @Override
    public Object apply(Object text) {
        // Uses the platform default charset, which is UTF-8 on Android. Any input that is not a
        // String throws ClassCastException.
        return ((String) text).getBytes();
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        JsonDataEncoder type = ReportJsonCodec.ENCODER;

        BinaryImage.Builder builder = new BinaryImage.Builder();

        // Keys may come in any order. Keys that are missing leave the matching builder fields
        // unset.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            switch (name) {
                case "baseAddress":
                    builder.baseAddress = reader.nextLong();
                    break;
                case "size":
                    builder.size = reader.nextLong();
                    break;
                case "name":
                    String imageName = reader.nextString();
                    if (imageName == null) {
                        throw new NullPointerException("Null name");
                    }
                    builder.name = imageName;
                    break;
                case "uuid":
                    // The decoded bytes become a string in the charset held by Report.UTF_8.
                    byte[] bytes = Base64.decode(reader.nextString(), Base64.NO_WRAP);
                    builder.uuid = new String(bytes, Report.UTF_8);
                    break;
                default:
                    // skipValue consumes an unknown value whole, including nested objects or
                    // arrays, so the next nextName stays aligned.
                    reader.skipValue();
                    break;
            }
        }
        // endObject leaves the reader just after this object, so the caller can go on to the next
        // value.
        reader.endObject();
        return builder.build();
    }
}
