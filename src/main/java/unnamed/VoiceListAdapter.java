/*
 * Adapter over a caller-owned list of VoiceFile rows. Each row shows the name in the given
 * typeface, coloured with the pink resource while that voice plays and black_text otherwise, and
 * the date in the default locale's format. Taps on a row and on its options button go to the
 * single VoiceItemListener, which must be set before the first tap. The list reference is kept as
 * given, so the owner's changes show after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevio.funnyvoiceconverter.R;

import java.text.DateFormat;
import java.util.ArrayList;

/** The gallery's rows. */
public class VoiceListAdapter extends BaseAdapter {

  public interface VoiceItemListener {
    void onVoiceSelected(VoiceFile voice);

    void onVoiceOptions(VoiceFile voice);
  }

  private final Context context;
  private final ArrayList<VoiceFile> voices;
  private final Typeface typeface;
  private VoiceItemListener listener;

  public VoiceListAdapter(Context context, ArrayList<VoiceFile> voices, Typeface typeface) {
    this.context = context;
    this.voices = voices;
    this.typeface = typeface;
  }

  public void setVoiceItemListener(VoiceItemListener listener) {
    this.listener = listener;
  }

  @Override
  public int getCount() {
    return voices.size();
  }

  @Override
  public Object getItem(int position) {
    return voices.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position serves as the ID, so an ID does not follow its voice when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View row, ViewGroup parent) {
    // Recycled rows are reused as they are; every field and both listeners are set again below, so
    // a row never keeps an earlier voice.
    if (row == null) {
      row = View.inflate(context, R.layout.item_voice, null);
    }
    final VoiceFile voice = voices.get(position);
    TextView name = row.findViewById(R.id.tv_name);
    name.setText(voice.getName());
    name.setTypeface(typeface);
    name.setTextColor(context.getResources().getColor(voice.isPlaying() ? R.color.pink : R.color.black_text));
    ((TextView) row.findViewById(R.id.tv_date)).setText(DateFormat.getDateTimeInstance().format(voice.getDate()));
    row.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onVoiceSelected(voice);
      }
    });
    row.findViewById(R.id.btn_options).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onVoiceOptions(voice);
      }
    });
    return row;
  }
}
