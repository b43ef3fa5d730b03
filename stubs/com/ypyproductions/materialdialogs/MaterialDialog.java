package com.ypyproductions.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the material dialogs library's list dialog on the platform's AlertDialog:
 * a title, items and a cancel button, in the given colours and typefaces.
 */
public class MaterialDialog {
  private final AlertDialog dialog;
  private final Builder builder;

  private MaterialDialog(Builder builder) {
    this.builder = builder;
    dialog = builder.dialog.create();
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
    dialog.create();
    ListView items = dialog.getListView();
    items.setDivider(new ColorDrawable(builder.dividerColor));
    items.setDividerHeight(1);
    items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        builder.callback.onSelection(MaterialDialog.this, view, position,
            (CharSequence) parent.getItemAtPosition(position));
      }
    });
  }

  public void show() {
    dialog.show();
    TextView cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    cancel.setTextColor(builder.buttonColor);
    cancel.setTypeface(builder.title.getTypeface());
  }

  public interface ListCallback {
    void onSelection(MaterialDialog dialog, View view, int which, CharSequence text);
  }

  public static class Builder {
    private final AlertDialog.Builder dialog;
    private final TextView title;
    private int backgroundColor, itemColor, buttonColor, dividerColor;
    private Typeface itemTypeface;
    private ListCallback callback;

    public Builder(Context context) {
      dialog = new AlertDialog.Builder(context);
      title = new TextView(context);
      title.setTextSize(20);
      title.setPadding(48, 36, 48, 12);
      dialog.setCustomTitle(title);
    }

    public Builder backgroundColor(int color) {
      backgroundColor = color;
      return this;
    }

    public Builder title(int titleRes) {
      title.setText(titleRes);
      return this;
    }

    public Builder titleColor(int color) {
      title.setTextColor(color);
      return this;
    }

    public Builder items(int arrayRes) {
      Context context = dialog.getContext();
      dialog.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1,
          context.getResources().getTextArray(arrayRes)) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          TextView item = (TextView) super.getView(position, convertView, parent);
          item.setTextColor(itemColor);
          item.setTypeface(itemTypeface);
          return item;
        }
      }, null);
      return this;
    }

    public Builder contentColor(int color) {
      itemColor = color;
      return this;
    }

    public Builder negativeColor(int color) {
      buttonColor = color;
      return this;
    }

    public Builder dividerColor(int color) {
      dividerColor = color;
      return this;
    }

    public Builder negativeText(int textRes) {
      dialog.setNegativeButton(textRes, null);
      return this;
    }

    public Builder cancelable(boolean cancelable) {
      dialog.setCancelable(cancelable);
      return this;
    }

    public Builder typeface(Typeface titleTypeface, Typeface itemTypeface) {
      title.setTypeface(titleTypeface);
      this.itemTypeface = itemTypeface;
      return this;
    }

    public Builder itemsCallback(ListCallback callback) {
      this.callback = callback;
      return this;
    }

    public MaterialDialog build() {
      return new MaterialDialog(this);
    }
  }
}
