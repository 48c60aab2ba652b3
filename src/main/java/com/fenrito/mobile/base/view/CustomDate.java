/*
 * Turns a button into a date, time, date-and-time or year-month field whose text is the chosen
 * value and which maps to one JSON key. The attribute constructor reads the key, mode and formats,
 * then initCustomDate sets a hint and a click listener that opens the picker dialog for the
 * current mode. Each dialog writes back through setDateTime, which formats by mode. The date and
 * time dialogs share the view's tag as a flag with their own listeners, so a cancel or clear press
 * is not followed by a write. appendValue and bindValue move the text to and from a JSON object.
 */
package com.fenrito.mobile.base.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.fenrito.mobile.base.util.DateUtils;
import com.fenrito.mobile.base.util.JsonUtils;
import com.fenrito.mobile.base.util.ResourceUtils;
import com.fenrito.mobile.base.util.StringUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class CustomDate extends Button implements ICustomView {
    private String dbField;
    private String dbNotEmptyMessage;
    private int type = 1;// 1日期，2日期加时间，3时间，4年月
    private String timeFormat = "HH:mm:ss";
    private String dateFormat = "yyyy-MM-dd";
    /**
     * Stays null unless the saveFormat attribute is set, and no setter exists here, so appendValue
     * stores the displayed text unchanged by default.
     */
    private String saveFormat;
    /**
     * Alias of this, so the anonymous dialog listeners can reach this view's tag and text; it is
     * the same object as CustomDate.this.
     */
    private CustomDate customDate = this;

    /**
     * Only the two-argument constructor calls initCustomDate, so a view built here or with the
     * three-argument constructor has no hint and no click listener until initCustomDate is called.
     */
    public CustomDate(Context context) {
        super(context);
    }

    public CustomDate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleable array and each index are looked up by name at runtime through
        // ResourceUtils; string attributes that are not set come back null, which is why each one
        // is null-checked before it replaces a default.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                ResourceUtils
                        .getStyleableIntArray(getContext(), "CustomDate"));

        dbField = attributes.getString(ResourceUtils.getStyleableInt(getContext(), "CustomDate_db_field"));
        dbNotEmptyMessage = attributes.getString(ResourceUtils.getStyleableInt(getContext(), "CustomDate_db_notEmptyMessage"));
        // A missing type attribute falls back to 1; a value outside 1 to 4 gives no hint, opens no
        // dialog and makes setDateTime(Date) clear the text.
        type = attributes.getInt(ResourceUtils.getStyleableInt(getContext(), "CustomDate_type"), 1);

        String tempStr = attributes.getString(ResourceUtils.getStyleableInt(getContext(), "CustomDate_time_format"));
        if (tempStr != null) {
            timeFormat = tempStr;
        }
        tempStr = attributes.getString(ResourceUtils.getStyleableInt(getContext(), "CustomDate_date_format"));
        if (tempStr != null) {
            dateFormat = tempStr;
        }
        tempStr = attributes.getString(ResourceUtils.getStyleableInt(getContext(), "CustomDate_saveFormat"));
        if (tempStr != null) {
            saveFormat = tempStr;
        }
        // Recycled only after every read, because the TypedArray must not be used once it is
        // returned.
        attributes.recycle();
        // Must run after type is read, since the hint is chosen from it.
        initCustomDate();
    }

    public CustomDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The hint is picked once from type, but the listener reads type on every click, so a later
     * setType changes which dialog opens but not the hint unless this method runs again; running
     * it again replaces the listener.
     */
    public void initCustomDate() {
        switch (type) {
        case 1:
            setHint("选择日期");
            break;
        case 2:
            setHint("选择日期和时间");
            break;
        case 3:
            setHint("选择时间");
            break;
        case 4:
            setHint("选择年月");
            break;

        }
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (type) {
                case 1:
                    dateSetting();
                    break;
                case 2:
                    dateTimeSetting();
                    break;
                case 3:
                    timeSetting();
                    break;
                // Year-month mode reuses the date dialog, and dateSetting hides its day column
                // when type is 4.
                case 4:
                    dateSetting();
                    break;

                }
            }
        });
    }

    @Override
    public void appendValue(JSONObject data) {
        // An empty text still writes the key with "", so the key is always present. With
        // saveFormat set, the displayed string and that pattern go to DateUtils.formatDate;
        // without it, the stored value keeps the display pattern of dateFormat or timeFormat.
        String value = getText().toString();

        if (StringUtils.isEmpty(value)) {
            JsonUtils.put(data, dbField, "");
        } else {
            if (StringUtils.isEmpty(saveFormat)) {
                JsonUtils.put(data, dbField, value);
            } else {
                JsonUtils.put(data, dbField, DateUtils.formatDate(value, saveFormat));
            }

        }
    }

    @Override
    public void bindValue(JSONObject data, boolean enable) {
        // The value is bound first, then the enabled state is applied.
        bindValue(data);
        setEnabled(enable);
    }

    @Override
    public void bindValue(JSONObject data) {
        // A missing key leaves the current text. The stored string is shown as is, not passed
        // through setDateTime, so it is not reformatted to this view's pattern.
        if (data.has(dbField)) {
            String value = JsonUtils.getJsonString(data, dbField);
            setText(value);
        }
    }

    public Date getDateTime() {
        String btnStr = getText().toString();
        // Empty text gives null; otherwise the result is whatever DateUtils.parseDate makes of the
        // displayed string.
        return StringUtils.isEmpty(btnStr) ? null : DateUtils.parseDate(btnStr);
    }

    public void setDateTime(String dateStr) {
        // An empty or null string clears the text; otherwise the parsed date is redrawn in this
        // view's own format.
        if (StringUtils.isNotEmpty(dateStr)) {
            Date temp = DateUtils.parseDate(dateStr);
            setDateTime(temp);
        } else {
            setText("");
        }
    }

    public void setDateTime(Date date) {
        if (date == null) {
            setText("");
        } else {
            String btnStr = "";
            // With defaults, type 2 joins the patterns into "yyyy-MM-dd HH:mm:ss". Type 4 ignores
            // dateFormat and always uses "yyyy-MM". Any other type leaves btnStr as "", so the
            // text is cleared.
            switch (type) {
            case 1:
                btnStr = DateUtils.formatDate(date, dateFormat);
                break;
            case 2:
                btnStr = DateUtils.formatDate(date, dateFormat + " "
                        + timeFormat);
                break;
            case 3:
                btnStr = DateUtils.formatDate(date, timeFormat);
                break;
            case 4:
                btnStr = DateUtils.formatDate(date, "yyyy-MM");
                break;

            }

            setText(btnStr);
        }
    }

    @Override
    public void disableView() {
        setEnabled(false);
    }

    public void dateSetting() {
        // 日期选择器
        Date date = getDateTime();
        // Resetting the tag to null marks a fresh dialog. The cancel and clear buttons set it to
        // false, and onDateSet writes only while it is still null.
        customDate.setTag(null);

        if (null == date) {
            date = new Date();
        }

        // Seeds the dialog from the current text, or from now when the text is empty; only year,
        // month and day are read from it.
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        mycalendar.setTime(date);

        DatePickerDialog dateDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        // The new calendar starts at the current time and only its date fields are
                        // replaced, so hour, minute and second come from the clock; types 1 and 4
                        // format the date only. monthOfYear is zero-based like Calendar.MONTH, so
                        // it is passed straight through.
                        Calendar myCal = Calendar.getInstance();
                        myCal.set(year, monthOfYear, dayOfMonth);

                        Object tag = customDate.getTag();

                        // Skipped when cancel or clear has already set the tag to false.
                        if (tag == null) {
                            setDateTime(myCal.getTime());
                        }
                    }
                }, mycalendar.get(Calendar.YEAR), mycalendar
                        .get(Calendar.MONTH), mycalendar
                        .get(Calendar.DAY_OF_MONTH));

        dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        customDate.setTag(false);
                    }
                });

        if (type == 4) {
            // Only the day column is hidden; the picker still reports a day, which the "yyyy-MM"
            // pattern then drops.
            this.hideDay(dateDialog.getDatePicker());
        }

        dateDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "清除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        customDate.setTag(false);
                        customDate.setText("");
                    }
                });

        dateDialog.show();
    }

    private void hideDay(DatePicker dp) {
        // Reads a private field by name from the picker's runtime class; the SDK level chooses
        // between the name mDaySpinner and the older name mDayPicker.
        Class<? extends DatePicker> pickerClass = dp.getClass();
        try {
            Log.i("PDA", Build.VERSION.SDK_INT + "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Field field = pickerClass.getDeclaredField("mDaySpinner");
                field.setAccessible(true);
                LinearLayout dayPicker = (LinearLayout) field.get(dp);
                dayPicker.setVisibility(View.GONE);
            } else {
                Field field = pickerClass.getDeclaredField("mDayPicker");
                field.setAccessible(true);
                LinearLayout dayPicker = (LinearLayout) field.get(dp);
                dayPicker.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure, such as the field not being declared on that class or not being a
            // LinearLayout, is caught and only printed, so the dialog still shows with its day
            // column.
            e.printStackTrace();
        }

    }

    public void timeSetting() {
        // 时间选择器
        Date date = getDateTime();
        // Uses the same tag flag as dateSetting: null accepts a chosen time, and false blocks it
        // after cancel or clear.
        customDate.setTag(null);
        if (null == date) {
            date = new Date();
        }

        Calendar myCalendar = Calendar.getInstance(Locale.CHINA);
        myCalendar.setTime(date);

        // The final true argument makes the dialog show a 24-hour clock.
        TimePickerDialog timeDialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                            int minute) {
                        // The calendar starts at now and only hour and minute are replaced, so
                        // with the default HH:mm:ss pattern the seconds shown are the clock's
                        // seconds at selection.
                        Calendar myCal = Calendar.getInstance();
                        myCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCal.set(Calendar.MINUTE, minute);

                        Object tag = customDate.getTag();
                        if (tag == null) {
                            setDateTime(myCal.getTime());
                        }
                    }
                }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar
                        .get(Calendar.MINUTE), true);

        timeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        customDate.setTag(false);

                    }
                });
        timeDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "清除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        customDate.setTag(false);
                        customDate.setText("");
                    }
                });

        timeDialog.show();
    }

    /**
     * No tag flag is used here, because only the positive button writes a value and the cancel
     * handler does nothing.
     */
    public void dateTimeSetting() {
        // 日期时间选择器

        Date d = getDateTime();
        Date date;
        if (d != null) {
            date = d;
        } else {
            date = new Date();
        }

        // Final so the change listeners and the positive button all update this one calendar.
        // Seconds are never set, so they keep the seconds of the seed date.
        final Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        mycalendar.setTime(date);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the dialog supplies the container.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "base_custom_date_datetime"), null);
        final DatePicker datePicker = (DatePicker) view
                .findViewById(ResourceUtils.getId(getContext(), "datePicker"));
        final TimePicker timePicker = (TimePicker) view
                .findViewById(ResourceUtils.getId(getContext(), "timePicker"));

        // Both pickers sit side by side in a horizontal scroll; the date and time buttons jump to
        // its left and right ends.
        final HorizontalScrollView scrollView = (HorizontalScrollView) view
                .findViewById(ResourceUtils.getId(getContext(), "scrollView"));

        timePicker.setIs24HourView(true);

        view.findViewById(ResourceUtils.getId(getContext(), "btn_date")).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        scrollView.fullScroll(View.FOCUS_LEFT);
                    }
                });
        view.findViewById(ResourceUtils.getId(getContext(), "btn_time")).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        scrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });

        // The change listeners keep the shared calendar in step while the user scrolls the
        // pickers.
        datePicker.init(mycalendar.get(Calendar.YEAR), mycalendar
                .get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        mycalendar.set(Calendar.YEAR, year);
                        mycalendar.set(Calendar.MONTH, monthOfYear);
                        mycalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                });
        // The time is seeded before the listener is attached, so seeding does not pass through it.
        timePicker.setCurrentHour(mycalendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(mycalendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay,
                    int minute) {
                mycalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mycalendar.set(Calendar.MINUTE, minute);
            }
        });

        new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton("设定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Clearing focus first lets a picker finish an edit in progress.
                                // All fields are then read again from the pickers, so the value
                                // does not depend only on the change listeners.
                                datePicker.clearFocus();
                                timePicker.clearFocus();
                                mycalendar.set(Calendar.YEAR, datePicker
                                        .getYear());
                                mycalendar.set(Calendar.MONTH, datePicker
                                        .getMonth());
                                mycalendar.set(Calendar.DAY_OF_MONTH,
                                        datePicker.getDayOfMonth());

                                mycalendar.set(Calendar.HOUR_OF_DAY, timePicker
                                        .getCurrentHour());
                                mycalendar.set(Calendar.MINUTE, timePicker
                                        .getCurrentMinute());

                                setDateTime(mycalendar.getTime());
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        })
                .setNeutralButton("清除",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Clear goes through setDateTime(""), which empties the text.
                                setDateTime("");
                            }
                        }).show();
    }

    public String getDbField() {
        return dbField;
    }

    public void setDbField(String dbField) {
        this.dbField = dbField;
    }

    /**
     * Only stored and returned here; this class never reads the message itself.
     */
    public String getDbNotEmptyMessage() {
        return dbNotEmptyMessage;
    }

    public void setDbNotEmptyMessage(String dbNotEmptyMessage) {
        this.dbNotEmptyMessage = dbNotEmptyMessage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

}
