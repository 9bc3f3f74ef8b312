/*
 * Builds a flight-status alert dialog from raw schedule values and renders every time according to
 * TimeFormatter's time-zone mode. Scheduled departure, takeoff and landing become labelled lines,
 * each followed by a zone name. The status string is mapped to localized text, with an optional
 * delay code, status time and airline-time asterisk. The scheduled departure also gives the
 * calendar date shown in the title. Times of zero or below count as absent and leave their line's
 * value empty. All String arguments must be non-null, because they are compared or measured
 * without checks.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obdaren.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class SearchStatusDialog {

    public static AlertDialog buildStatusDialog(Activity activity, String path, String destination, int schedDepUnixTime, int departureOffset, int takeoffUnixTime, int landingUnixTime, int arrivalOffset, String status, String statusType, String delayCode, int statusUnixTime, int statusLocalTime, boolean airlineTime, String origin, String destinationAirport, String flight, String aircraftType, String aircraftRegistration) {
        StringBuilder originText;
        StringBuilder destinationText;
        TimeFormatter formatter = new TimeFormatter(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View customDialog = activity.getLayoutInflater().inflate(R.layout.dialog_search_flight_status, null);
        View customTitle = activity.getLayoutInflater().inflate(R.layout.dialog_search_flight_status_title, null);
        // path and destination are the zone labels printed after departure and arrival times.
        // Local mode keeps the caller's values; otherwise they become the user zone name, "UTC",
        // or blank for any other mode.
        if (formatter.timeZoneMode != TimeFormatter.TIMEZONE_LOCAL) {
            if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                path = TimeFormatter.getTimezoneName();
                destination = TimeFormatter.getTimezoneName();
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                path = "UTC";
                destination = "UTC";
            } else {
                destination = "";
                path = "";
            }
        }
        StringBuilder statusText = new StringBuilder();
        StringBuilder std = new StringBuilder();
        StringBuilder atd = new StringBuilder();
        StringBuilder sta = new StringBuilder();
        // Local mode applies the airport's own offset, user mode lets the formatter use the device
        // zone, and UTC passes offset 0. An unrecognised mode appends no time but still appends
        // the space and the label.
        if (schedDepUnixTime > 0) {
            if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                std.append(formatter.formatTimeOffsetSeconds(schedDepUnixTime, departureOffset));
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                std.append(formatter.formatLocalTime(schedDepUnixTime));
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                std.append(formatter.formatTimeOffsetSeconds(schedDepUnixTime, 0));
            }
            std.append(" ");
            std.append(path);
        }
        if (takeoffUnixTime > 0) {
            if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                atd.append(formatter.formatTimeOffsetSeconds(takeoffUnixTime, departureOffset));
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                atd.append(formatter.formatLocalTime(takeoffUnixTime));
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                atd.append(formatter.formatTimeOffsetSeconds(takeoffUnixTime, 0));
            }
            atd.append(" ");
            atd.append(path);
        }
        // Landing uses arrivalOffset and the destination label, unlike the two departure lines
        // above.
        if (landingUnixTime > 0) {
            if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                sta.append(formatter.formatTimeOffsetSeconds(landingUnixTime, arrivalOffset));
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                sta.append(formatter.formatLocalTime(landingUnixTime));
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                sta.append(formatter.formatTimeOffsetSeconds(landingUnixTime, 0));
            }
            sta.append(" ");
            sta.append(destination);
        }
        // An unknown status string adds no text, though a delay code, time or asterisk may still
        // follow.
        if (status.equals("canceled")) {
            statusText.append(activity.getString(R.string.search_status_canceled));
        } else if (status.equals("scheduled")) {
            statusText.append(activity.getString(R.string.search_status_scheduled));
        } else if (status.equals("departed")) {
            statusText.append(activity.getString(R.string.search_status_departed));
        } else if (status.equals("delayed")) {
            statusText.append(activity.getString(R.string.search_status_delayed));
            // Only "delayed" and "estimated" take the departure suffix, and only when statusType
            // is exactly "departure".
            if (statusType.equals("departure")) {
                statusText.append(" ");
                statusText.append(activity.getString(R.string.search_status_type_dep));
            }
        } else if (status.equals("diverted")) {
            statusText.append(activity.getString(R.string.search_status_diverted));
        } else if (status.equals("estimated")) {
            statusText.append(activity.getString(R.string.search_status_estimated));
            if (statusType.equals("departure")) {
                statusText.append(" ");
                statusText.append(activity.getString(R.string.search_status_type_dep));
            }
        } else if (status.equals("landed")) {
            statusText.append(activity.getString(R.string.search_status_landed));
        } else if (status.equals("unknown")) {
            statusText.append(activity.getString(R.string.search_status_unknown));
        }
        if (!delayCode.isEmpty()) {
            statusText.append(" ");
            statusText.append(delayCode);
        }
        if (statusUnixTime > 0) {
            statusText.append(" ");
            // In local mode statusLocalTime is treated as already shifted, so it is formatted with
            // offset 0. If it is not positive, only the leading space remains.
            if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                if (statusLocalTime > 0) {
                    statusText.append(formatter.formatTimeOffsetSeconds(statusLocalTime, 0));
                }
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                statusText.append(formatter.formatLocalTime(statusUnixTime));
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                statusText.append(formatter.formatTimeOffsetSeconds(statusUnixTime, 0));
            }
        }
        if (airlineTime) {
            statusText.append("*");
        }
        // Stays 0 when there is no scheduled departure, but in that case no date is formatted.
        long offsetUnix = 0;
        String dateString = "";
        if (schedDepUnixTime > 0) {
            if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_LOCAL) {
                // The sum is computed in int seconds and widened to long before multiplying by
                // 1000, so the milliseconds cannot overflow int.
                offsetUnix = ((long) (schedDepUnixTime + departureOffset)) * 1000;
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_USER) {
                offsetUnix = ((long) (schedDepUnixTime + TimeFormatter.getTimezoneOffsetSeconds())) * 1000;
            } else if (formatter.timeZoneMode == TimeFormatter.TIMEZONE_UTC) {
                offsetUnix = ((long) schedDepUnixTime) * 1000;
            }
            // Formatting the already-shifted instant in UTC gives the calendar date in the chosen
            // zone. For example, 23:30 UTC with departureOffset 3600 becomes 00:30, so the next
            // day's date is shown.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = format.format(new Date(offsetUnix));
        }
        TextView statusFlight = (TextView)customTitle.findViewById(R.id.flight_status_flight);
        TextView statusDate = (TextView)customTitle.findViewById(R.id.flight_status_date);
        TextView stdView = (TextView)customDialog.findViewById(R.id.flight_status_std);
        TextView atdView = (TextView)customDialog.findViewById(R.id.flight_status_atd);
        TextView staView = (TextView)customDialog.findViewById(R.id.flight_status_sta);
        TextView statusView = (TextView)customDialog.findViewById(R.id.flight_status_status);
        TextView aircraftTypeView = (TextView)customDialog.findViewById(R.id.flight_status_aircraft_type);
        TextView aircraftRegView = (TextView)customDialog.findViewById(R.id.flight_status_aircraft_registration);

        // Empty airport codes show as "?", giving a title such as "flight (? - destination)".
        if(origin.isEmpty()) {
            originText = new StringBuilder("?");
        } else {
            originText = new StringBuilder(origin);
        }
        if(destinationAirport.isEmpty()) {
            destinationText = new StringBuilder("?");
        } else {
            destinationText = new StringBuilder(destinationAirport);
        }
        statusFlight.setText(flight + String.format(" (%s - %s)", originText, destinationText));
        // dateString stays empty when schedDepUnixTime is not positive.
        statusDate.setText(activity.getString(R.string.flight_status_date, dateString));
        stdView.setText(activity.getString(R.string.flight_status_std, std.toString()));
        atdView.setText(activity.getString(R.string.flight_status_atd, atd.toString()));
        staView.setText(activity.getString(R.string.flight_status_sta, sta.toString()));
        statusView.setText(activity.getString(R.string.flight_status_status, statusText.toString()));
        aircraftTypeView.setText(activity.getString(R.string.flight_status_aircraft_type, aircraftType));
        aircraftRegView.setText(activity.getString(R.string.flight_status_aircraft_registration, aircraftRegistration));

        builder.setCustomTitle(customTitle);
        builder.setView(customDialog);
        // The single button just dismisses the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
