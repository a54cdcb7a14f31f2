/*
 * Shows clients as selectable rows for a search dialog. Each row has an avatar, a title, number,
 * identifier, web id, a location line and a checkbox. The checkbox state comes from the selected
 * list shared with the dialog, and clicks on it go to a CheckBoxClickListener3 built with this
 * adapter and the row's model. The size unit that scales the avatar and its text is recomputed
 * from the screen each time a view holder is created.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartevik.glisergo.R;

import java.util.List;

import dialogs.ClientSearchDialog;
import modelos.ClienteModel;
import drawables.AvatarDrawable;
import drawables.AvatarDrawable.AvatarDrawableBuilder;
import palette.ColorPalette;
import viewholders.ClientViewHolder;

public final class ClienteBindingAdapter extends BaseListAdapter<ClienteModel, RecyclerView.ViewHolder> {

    public final ClientSearchDialog listener;

    public Context context;
    public int itemSize;

    public final List<ClienteModel> selectedItems;

    public ClienteBindingAdapter(@NonNull ClientSearchDialog listener, @NonNull List<ClienteModel> items, @NonNull List<ClienteModel> selectedList) {
        super(items);
        this.listener = listener;
        // The caller's list is kept by reference, so selection changes made through it show on the
        // next bind.
        this.selectedItems =selectedList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        try {
            final DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Example: a 1080x2340 screen gives max 2340, times 2 is 4680, and integer division by
            // 100 gives 46. If the metrics lookup throws, 45 is used.
            int value = Math.max(width, height) * 2;
            this.itemSize = value / 100;
        } catch (Exception e) {
            this.itemSize = 45;
        }

        View v = UiHelpers.inflateLayoutAttach(parent, R.layout.layout_client, parent, false);
        return new ClientViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        final ClientViewHolder mHolder = (ClientViewHolder) holder;

        // The avatar is a square three units wide, so 138 px when the unit is 46.
        mHolder.image.getLayoutParams().width = this.itemSize * 3;
        mHolder.image.getLayoutParams().height = this.itemSize * 3;

        try{
            String name = this.items.get(position).getName();
            int color = ColorPalette.DEFAULT.pickColor();
            AvatarDrawableBuilder builder = new AvatarDrawableBuilder();
            builder.textColor = Color.WHITE;
            builder.typeface = Typeface.DEFAULT;
            // The unit doubles as the avatar's font size.
            builder.fontSize = itemSize;
            builder.rounded = true;
            // substring(0,2) throws for a null name or one shorter than two characters. The catch
            // then shows the model's image resource instead.
            AvatarDrawable drawable = builder.build(color, name.substring(0,2));
            mHolder.image.setImageDrawable(drawable);
        }catch (Exception e){
            mHolder.image.setImageResource(this.items.get(position).getImage());
        }


        // The title prefix is the web id, or the codigo when the web id is empty, followed by " |
        // ". getIdweb must not return null here.
        mHolder.titleText.setText(StringViewUtils.appendClientName(this.items.get(position), new StringBuilder().append(this.items.get(position).getIdweb().equals("") ? this.items.get(position).getIdentificador() : this.items.get(position).getIdweb()).append(" | ")));
        mHolder.titleText.setTextSize(12);

        mHolder.numberText.setText(String.valueOf(this.items.get(position).getNumber()));
        mHolder.numberText.setTextSize(10f);

        mHolder.identifierText.setText(this.items.get(position).getIdentificador());

        mHolder.webIdText.setText(this.items.get(position).getIdweb());

        String provincia = this.items.get(position).getProvince();
        String loc = this.items.get(position).getLocation();

        mHolder.condicionLayout.setVisibility(View.GONE);
        // The " | " separator is used only when location and province are both non-null and
        // non-empty, as in "Centro | Cordoba". Otherwise an empty string goes in its place.
        String description = UiHelpers.concatThree(loc, provincia != null && loc != null && !provincia.isEmpty() && !loc.isEmpty() ? " | " : "", provincia);

        mHolder.descriptionText.setText(description);
        mHolder.descriptionText.setTextSize(10);

        mHolder.listaPrecioLayout.setVisibility(View.GONE);

        mHolder.selectedCheck.setVisibility(View.VISIBLE);
        final ClienteModel currentModel = this.items.get(position);

        // The check depends on how ClienteModel defines equality, since contains compares with
        // equals.
        final boolean isSelected = this.selectedItems.contains(currentModel);

        mHolder.selectedCheck.setChecked(isSelected);
        // A new listener is set on each bind, so a recycled checkbox always acts on the model
        // shown now.
        mHolder.selectedCheck.setOnClickListener(new CheckBoxClickListener3(this,currentModel));

    }

    @Override
    public int getItemCount() {
        // The count comes from the full items list given to the base adapter.
        return this.items.size();
    }

}
