/*
 * Holds one row built by PrinterMaterial.getDetails, made of a label, a unit and a whole-number
 * value, and implements Parcelable so rows can be passed through Android bundles.
 */
package com.briverel.gcprint.model.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class PrinterMaterialDetail implements Parcelable
{
    public String labelText;
    public String units;
    public int value;

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator()
            {
                public PrinterMaterialDetail createFromParcel(Parcel in)
                {
                    return new PrinterMaterialDetail(in);
                }

                public PrinterMaterialDetail[] newArray(int size)
                {
                    return new PrinterMaterialDetail[size];
                }
            };

    public PrinterMaterialDetail(Context context, int resIdLabelText, String units, int value)
    {
        this.labelText = context.getString(resIdLabelText);
        this.units = units;
        this.value = value;
    }

    /**
     * Reads fields in the order writeToParcel writes them, label, units, value; changing one order
     * without the other scrambles the row.
     */
    public PrinterMaterialDetail(Parcel inParcel)
    {
        labelText = inParcel.readString();
        units = inParcel.readString();
        value = inParcel.readInt();
    }

    /**
     * Formats as value, space, units: 13 with units g gives 13 g.
     */
    public String getValueText()
    {
        String valueString = String.format("%d %s", value, units);

        return valueString;
    }

    /**
     * Negative values show red; zero and above show black.
     */
    public int getValueColor()
    {
        return value < 0 ? Color.RED : Color.BLACK;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(labelText);
        parcel.writeString(units);
        parcel.writeInt(value);
    }
}
