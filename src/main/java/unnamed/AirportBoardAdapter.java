/*
 * Renders an airport arrivals or departures board as a list that mixes flight rows with date
 * separator rows, and the separator rows stay pinned by PinnedSectionListView. The caller fills
 * the public items and mode fields, and mode must be non-null before any flight row is bound,
 * since getView calls equals on it. A flight row shows the flight number and aircraft type, the
 * other end's city and IATA code, a scheduled time with a coloured status marker, a status and
 * estimated-time pair, an airline logo and a live or non-live icon. Three endlessly repeating
 * alpha animations are shared by every row: they cross-fade the estimated time against the status
 * text and pulse the live icon.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrevio.google.entity.AirportBoardFlightData;
import com.dalrevio.google.widgets.PinnedSectionListView;
import com.obdaren.R;

import java.util.ArrayList;

public final class AirportBoardAdapter extends BaseAdapter
  implements ListAdapter, PinnedSectionListView.PinnedSectionListAdapter
{
  private LayoutInflater inflater;
  private Resources resources;
  /**
   * Shared by all live icons, so every live row pulses in step.
   */
  private Animation pulseAnimation;
  private Animation fadeInAnimation;
  private Animation fadeOutAnimation;
  /**
   * Rows in display order, with date separators marked by isDateSeparator. Positions index this
   * list directly.
   */
  public ArrayList<AirportBoardFlightData> items = new ArrayList();
  /**
   * Expected to be "arrivals" or "departures". Any other value leaves the route and scheduled time
   * blank.
   */
  public String mode;

  public AirportBoardAdapter(Context context)
  {
    this.inflater = LayoutInflater.from(context);
    this.resources = context.getResources();
    // The two fades run in opposite directions with the same 1 s duration and 1 s offset,
    // reversing forever, so while one text fades out the other fades in.
    this.fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
    this.fadeOutAnimation.setDuration(1000L);
    this.fadeOutAnimation.setStartOffset(1000L);
    this.fadeOutAnimation.setRepeatMode(Animation.REVERSE);
    this.fadeOutAnimation.setRepeatCount(Animation.INFINITE);
    this.fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
    this.fadeInAnimation.setDuration(1000L);
    this.fadeInAnimation.setStartOffset(1000L);
    this.fadeInAnimation.setRepeatMode(Animation.REVERSE);
    this.fadeInAnimation.setRepeatCount(Animation.INFINITE);
    // Dims the live icon to half opacity and back, on 400 ms steps.
    this.pulseAnimation = new AlphaAnimation(1.0F, 0.5F);
    this.pulseAnimation.setDuration(400L);
    this.pulseAnimation.setStartOffset(400L);
    this.pulseAnimation.setRepeatMode(Animation.REVERSE);
    this.pulseAnimation.setRepeatCount(Animation.INFINITE);
  }

  public final int getCount() {
    return this.items.size();
  }

  public final Object getItem(int position) {
    return this.items.get(position);
  }

  public final long getItemId(int position) {
    return (long)position;
  }

  public final int getItemViewType(int position) {
    // Type 0 is a flight row and type 1 is a date separator. This matches getViewTypeCount's 2 and
    // the pinning check.
    return !this.items.get(position).isDateSeparator ? 0 : 1;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    AirportBoardFlightData airportBoardFlightData = this.items.get(position);
    AirportBoardViewHolder airportBoardViewHolder;
    if (airportBoardFlightData.isDateSeparator) {
      // Separator views are inflated fresh on each call, ignoring convertView, and carry no holder
      // tag.
      convertView = this.inflater.inflate(R.layout.airport_boards_list_item_date_separator, null);
      ((TextView)convertView.findViewById(R.id.txtDate)).setText(TimeUtils.formatDayDate(airportBoardFlightData.dateSeparatorTimestamp));
    }
    else
    {
      // The list recycles views by type, so a convertView here comes from a flight row that
      // already carries its holder.
      if (convertView != null)
        airportBoardViewHolder = (AirportBoardViewHolder)convertView.getTag();
      else {
          convertView = this.inflater.inflate(R.layout.airport_boards_list_item, null);
          airportBoardViewHolder = new AirportBoardViewHolder();
          airportBoardViewHolder.container = ((RelativeLayout)convertView.findViewById(R.id.itemContainer));
          airportBoardViewHolder.scheduledTime = ((TextView)convertView.findViewById(R.id.txtScheduledTime));
          airportBoardViewHolder.estimatedTime = ((TextView)convertView.findViewById(R.id.txtEstimatedTime));
          airportBoardViewHolder.flightNumber = ((TextView)convertView.findViewById(R.id.txtFlightNum));
          airportBoardViewHolder.destination = ((TextView)convertView.findViewById(R.id.txtDestination));
          airportBoardViewHolder.airlineLogo = ((ImageView)convertView.findViewById(R.id.imgAirlineLogo));
          airportBoardViewHolder.status = ((TextView)convertView.findViewById(R.id.txtStatus));
          airportBoardViewHolder.icon = ((ImageView)convertView.findViewById(R.id.imgIcon));
          convertView.setTag(airportBoardViewHolder);
      }
      // Stripes alternate by list position, and separators are counted too. A separator at 0
      // followed by flights at 1 and 2 gives those flights the odd colour and then the even one.
      if (position % 2 == 0)
        airportBoardViewHolder.container.setBackgroundColor(-65793);
      else {
          airportBoardViewHolder.container.setBackgroundColor(-394757);
      }
      // "?" stands in for a missing flight number, and the aircraft type is appended in brackets.
      // For example, number F1 with type T2 reads "F1 (T2)", and a missing number with type T2
      // reads "? (T2)".
      String flightLabel = "?";
      String routeLabel = "";
      String scheduledLabel = "";
      if (!airportBoardFlightData.getFlightNumber().isEmpty())
        flightLabel = airportBoardFlightData.getFlightNumber();
      if (!airportBoardFlightData.getAircraftType().isEmpty())
        flightLabel = flightLabel + " (" + airportBoardFlightData.getAircraftType() + ")";
      airportBoardViewHolder.flightNumber.setText(flightLabel);
      // Arrivals show where the flight comes from plus its STA. Departures show where it goes plus
      // its STD.
      if (this.mode.equals("arrivals")) {

        routeLabel = airportBoardFlightData.getDepartureCity();
        if (!airportBoardFlightData.getDepartureAirportIataCode().isEmpty()) {
          routeLabel = routeLabel + " (" + airportBoardFlightData.getDepartureAirportIataCode() + ")";
        }
        // A non-positive timestamp means no schedule, so the field is blanked. Ambiguous times get
        // a trailing "*".
        if (airportBoardFlightData.getArrivalTimestampScheduled() <= 0) {
          scheduledLabel = "";
        } else {
          scheduledLabel = airportBoardFlightData.getStaParsed();
          if (airportBoardFlightData.isAmbiguous())
            scheduledLabel = scheduledLabel + "*";
        }
      } else if (this.mode.equals("departures")) {
        routeLabel = airportBoardFlightData.getArrivalCity();

        if (!airportBoardFlightData.getArrivalAirportIataCode().isEmpty())
          routeLabel = routeLabel + " (" + airportBoardFlightData.getArrivalAirportIataCode() + ")";

        if (airportBoardFlightData.getDepartureTimestampScheduled() <= 0) {
          scheduledLabel = "";
        } else {

          scheduledLabel = airportBoardFlightData.getStdParsed();
          if (airportBoardFlightData.isAmbiguous())
            scheduledLabel = scheduledLabel + "*";
        }
      }
      airportBoardViewHolder.destination.setText(routeLabel);
      airportBoardViewHolder.scheduledTime.setText(scheduledLabel);
        // For a diverted flight, the estimated-time slot shows the status at 14 dp and the status
        // line shows the diversion target, or blank. Otherwise the status line shows the status
        // and the slot shows the event time at 15 dp.
        if (airportBoardFlightData.isDiverted()) {
            airportBoardViewHolder.estimatedTime.setTextSize(1, 14.0F);
            airportBoardViewHolder.estimatedTime.setText(StringFormatter.toTitleCase(airportBoardFlightData.getGenericStatus()));
            if (!airportBoardFlightData.getDiverted().isEmpty()) {
                airportBoardViewHolder.status.setText(String.format(this.resources.getString(R.string.cab_airport_diverted_to), airportBoardFlightData.getDiverted()));
            } else {
                airportBoardViewHolder.status.setText("");
            }
        } else {
            airportBoardViewHolder.estimatedTime.setTextSize(1, 15.0F);
            airportBoardViewHolder.status.setText(StringFormatter.toTitleCase(airportBoardFlightData.getGenericStatus()));
            if (airportBoardFlightData.getEventTimeUTC() > 0)
                airportBoardViewHolder.estimatedTime.setText(airportBoardFlightData.getEventParsed());
            else {
                airportBoardViewHolder.estimatedTime.setText("");
            }
        }
        // The colour string picks the marker drawn left of the scheduled time. Any value other
        // than green, yellow or red falls back to gray.
        if (airportBoardFlightData.getGenericColor().equals("green")) {
            airportBoardViewHolder.scheduledTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.board_green, 0, 0, 0);
        } else if (airportBoardFlightData.getGenericColor().equals("yellow")) {
            airportBoardViewHolder.scheduledTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.board_yellow, 0, 0, 0);
        } else if (airportBoardFlightData.getGenericColor().equals("red")) {
            airportBoardViewHolder.scheduledTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.board_red, 0, 0, 0);
        } else {
            airportBoardViewHolder.scheduledTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.board_gray, 0, 0, 0);
        }
        // INVISIBLE rather than GONE keeps the logo's space, so text stays aligned whether or not
        // a logo exists.
        if (!airportBoardFlightData.getAirlineIcaoCode().isEmpty()) {
            Bitmap logo = AircraftIconRenderer.LogoLoader.loadAirlineLogo(AircraftImagePaths.airlineLogoName(airportBoardFlightData.getAirlineIcaoCode()), this.resources);
            if (logo != null) {
                airportBoardViewHolder.airlineLogo.setVisibility(View.VISIBLE);
                airportBoardViewHolder.airlineLogo.setImageBitmap(logo);
            } else {
                airportBoardViewHolder.airlineLogo.setVisibility(View.INVISIBLE);
            }
        } else {
            airportBoardViewHolder.airlineLogo.setVisibility(View.INVISIBLE);
        }
        // With no event time and no diversion target, the estimated time is removed. For example,
        // a diverted flight with an empty target and event time 0 lands here. Otherwise the
        // estimated time is shown and cross-faded with the status.
        if ((airportBoardFlightData.getEventTimeUTC() <= 0) && ((!airportBoardFlightData.isDiverted()) || (airportBoardFlightData.getDiverted().isEmpty()))) {
            airportBoardViewHolder.estimatedTime.setVisibility(View.GONE);
            // Clearing is needed because a recycled row may still run animations set for the
            // flight it showed before.
            airportBoardViewHolder.estimatedTime.clearAnimation();
            airportBoardViewHolder.status.clearAnimation();
        }
        else {
            airportBoardViewHolder.estimatedTime.setVisibility(View.VISIBLE);
            // The same Animation instances are attached to every row, so all cross-fading rows
            // stay in sync.
            airportBoardViewHolder.estimatedTime.setAnimation(this.fadeOutAnimation);
            airportBoardViewHolder.status.setAnimation(this.fadeInAnimation);
        }

        // Live flights get a pulsing icon. Non-live rows clear any pulse left from a recycled live
        // row.
        if (airportBoardFlightData.isLive()) {
            airportBoardViewHolder.icon.setImageResource(R.drawable.search_flight_icon_live);
            airportBoardViewHolder.icon.setAnimation(this.pulseAnimation);
        } else {
            airportBoardViewHolder.icon.setImageResource(R.drawable.search_flight_icon_non_live);
            airportBoardViewHolder.icon.clearAnimation();
        }
    }
    return convertView;
  }

    // Date separator rows (view type 1) are pinned
    public final boolean isItemViewTypePinned(int viewType)
    {
        return viewType == 1;
    }

    public final int getViewTypeCount()
    {
        return 2;
    }

    public final boolean hasStableIds()
    {
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    public final boolean isEmpty() {
        return this.items.size() == 0;
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    public final boolean areAllItemsEnabled() {
        return true;
    }

    public final boolean isEnabled(int position) {
        // Date separators cannot be clicked or selected.
        return !this.items.get(position).isDateSeparator;
    }

    static final class AirportBoardViewHolder
    {
        RelativeLayout container;
        ImageView airlineLogo;
        TextView destination;
        TextView estimatedTime;
        TextView flightNumber;
        ImageView icon;
        TextView scheduledTime;
        TextView status;
    }
}
