/*
 * Converts and formats date, time and rupiah money strings, and turns network error bodies into
 * JSON. The date helpers read their input by fixed character positions, either yyyy-MM-dd HH:mm:ss
 * or dd/MM/yyyy HH:mm:ss, and pad shorter inputs with a zero time before slicing. They use
 * Calendar or SimpleDateFormat for day arithmetic and weekday lookup. The formatters that take a
 * numeric format code as a string return the text "null" for an unknown code, because their unset
 * result is turned into a string. The class keeps no state and each call builds its own Calendar
 * and formatter, with getTimeStamps relying on getTimeNow for today's date.
 */
package com.zalmeto.hrsystem.Utility

import android.os.Build
import android.util.Log
import com.androidnetworking.error.ANError
import org.json.JSONException
import org.json.JSONObject

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds no fields, so an instance can be created anywhere and no method depends on an earlier
 * call.
 */
class Function {
    /**
     * The error's body as a JSON object; a missing or non-JSON body gives an empty one, or one that
     * holds only [fallbackMessage] as its ErrorMessage.
     */
    fun errorJson(anError: ANError?, fallbackMessage: String? = null): JSONObject =
        try { JSONObject(anError?.errorBody.toString()) } catch (e: JSONException) { JSONObject().putOpt("ErrorMessage", fallbackMessage) }

    /**
     * Builds an HH:mm:ss string from hour and minute text, zero-padding single digits and fixing
     * seconds at 00; for example "7" and "5" give "07:05:00", while two-digit text such as "14"
     * passes through unchanged.
     */
    fun changeFormatTime(hours:String, minutes:String):String{
        var hour_r = ""
        var minute_r = ""

        //add 0 in front
        when (hours) {
            "0" -> hour_r = "00"
            "1" -> hour_r = "01"
            "2" -> hour_r = "02"
            "3" -> hour_r = "03"
            "4" -> hour_r = "04"
            "5" -> hour_r = "05"
            "6" -> hour_r = "06"
            "7" -> hour_r = "07"
            "8" -> hour_r = "08"
            "9" -> hour_r = "09"
            else -> hour_r = hours
        }

        when (minutes) {
            "0" -> minute_r = "00"
            "1" -> minute_r = "01"
            "2" -> minute_r = "02"
            "3" -> minute_r = "03"
            "4" -> minute_r = "04"
            "5" -> minute_r = "05"
            "6" -> minute_r = "06"
            "7" -> minute_r = "07"
            "8" -> minute_r = "08"
            "9" -> minute_r = "09"
            else -> minute_r = minutes
        }
        return hour_r + ":" + minute_r + ":00"
    }

    /**
     * Adds plusHour hours to a yyyy-MM-dd HH:mm:ss string whose fields are sliced at fixed
     * positions, copying minutes and seconds as they are. When the sum reaches 24, the date moves
     * forward one calendar day and 24 is subtracted, so "2018-12-31 22:10:00" plus 3 gives hour 25
     * and then "2019-01-01 01:10:00". A malformed date part makes sdf.parse throw ParseException.
     */
    @Throws(ParseException::class)
    fun changePlusHour(startDate: String, plusHour:Int):String{
        //date time format yyyy-mm-dd hh:mm:ss
        val year = startDate.substring(0,4)
        val month = startDate.substring(5,7)
        val date = startDate.substring(8,10)
        val hour = startDate.substring(11,13)
        val minute = startDate.substring(14,16)
        val second = startDate.substring(17,19)

        val hourplus = Integer.parseInt(hour) + plusHour
        var hour_r = ""
        //add 0 in front
        when (hourplus.toString()) {
            "0" -> hour_r = "00"
            "1" -> hour_r = "01"
            "2" -> hour_r = "02"
            "3" -> hour_r = "03"
            "4" -> hour_r = "04"
            "5" -> hour_r = "05"
            "6" -> hour_r = "06"
            "7" -> hour_r = "07"
            "8" -> hour_r = "08"
            "9" -> hour_r = "09"
            else -> hour_r = hourplus.toString()
        }
        var changedate = year +"-" + month+"-"+ date + " " + hour_r + ":" + minute + ":" + second

        if(hourplus >= 24){
            val basedate = year +"-" + month+"-"+ date
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val c = Calendar.getInstance()
            c.setTime(sdf.parse(basedate))
            // Calendar.add carries over month and year ends, such as 31 December to 1 January,
            // which joining the sliced strings could not do.
            c.add(Calendar.DAY_OF_MONTH, 1)  // add plus 1
            val newDate = sdf.format(c.getTime())

            val newhour = (hourplus - 24).toString()
            var newhour_r = ""
            //add 0 in front
            when (newhour.toString()) {
                "0" -> newhour_r = "00"
                "1" -> newhour_r = "01"
                "2" -> newhour_r = "02"
                "3" -> newhour_r = "03"
                "4" -> newhour_r = "04"
                "5" -> newhour_r = "05"
                "6" -> newhour_r = "06"
                "7" -> newhour_r = "07"
                "8" -> newhour_r = "08"
                "9" -> newhour_r = "09"
                else -> newhour_r = newhour.toString()
            }

            changedate = newDate + " " + newhour_r + ":" + minute + ":" + second
        }
        return changedate
    }

    /**
     * Returns the date that ends a span of plusDate days counting the start day itself, hence the
     * minus one. For example, "2018-10-30" with plusDate 3 adds 2 days and gives "2018-11-01".
     * Only the first ten characters of startDate are used, so a trailing time is ignored. plusDate
     * 1 returns the start date and 0 returns the day before.
     */
    @Throws(ParseException::class)
    fun changePlusDate(startDate: String, plusDate:Int):String{
        //date time format yyyy-mm-dd
        val year = startDate.substring(0,4)
        val month = startDate.substring(5,7)
        val date = startDate.substring(8,10)
        val basedate = year +"-" + month+"-"+ date

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val c = Calendar.getInstance()
        c.setTime(sdf.parse(basedate))
        val addDays = plusDate - 1
        c.add(Calendar.DAY_OF_MONTH, addDays)
        val newDate = sdf.format(c.getTime())
        return newDate
    }

    /**
     * Counts the days in the range with both ends included: "2018-10-01" to "2018-10-03" is a
     * difference of 2 days plus 1, giving "3". The absolute difference makes the order of the two
     * dates irrelevant, and any time after the date part is dropped before parsing.
     */
    fun getDurationDate(startDate: String, endDate:String):String{
        val year1 = startDate.substring(0,4)
        val month1 = startDate.substring(5,7)
        val date1 = startDate.substring(8,10)
        val basedate1 = year1 +"-" + month1+"-"+ date1
        val year2 = endDate.substring(0,4)
        val month2 = endDate.substring(5,7)
        val date2 = endDate.substring(8,10)
        val basedate2 = year2 +"-" + month2+"-"+ date2

        val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val firstDate: Date = myFormat.parse(basedate1)
        val secondDate: Date = myFormat.parse(basedate2)

        val diff: Long = Math.abs(secondDate.getTime() - firstDate.getTime())
        return (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1).toString() //+1 untuk hitung hari apply sampai akhir
    }

    /**
     * Tells whether checkDate lies between startDate and endDate, both ends included. Each
     * argument may be yyyy-MM-dd or dd/MM/yyyy independently, and any value containing a slash is
     * rearranged into yyyy-MM-dd first so that one parser handles all three. If startDate is after
     * endDate, no date passes both checks and the result is false.
     */
    @Throws(ParseException::class)
    fun checkExistedDateBetweenTwoDate(startDate: String, endDate:String, checkDate: String):Boolean{
        var basedate1 = startDate
        var basedate2 = endDate
        var basedate3 = checkDate


        // For example, "23/12/2018" is rebuilt as "2018-12-23" from its year, month and day
        // positions.
        if (startDate.contains("/")){
            //date time format dd/mm/yyyy
            val year1 = startDate.substring(6,10)
            val month1 = startDate.substring(3,5)
            val date1 = startDate.substring(0,2)
            basedate1 = year1 + "-" + month1 + "-" + date1
        }

        if (endDate.contains("/")){
            //date time format dd/mm/yyyy
            val year2 = endDate.substring(6,10)
            val month2 = endDate.substring(3,5)
            val date2 = endDate.substring(0,2)
            basedate2 = year2 + "-" + month2 + "-" + date2
        }

        if (checkDate.contains("/")){
            //date time format dd/mm/yyyy
            val year3 = checkDate.substring(6,10)
            val month3 = checkDate.substring(3,5)
            val date3 = checkDate.substring(0,2)
            basedate3 = year3 + "-" + month3 + "-" + date3
        }

        var existed = false
        val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val Date1: Date = myFormat.parse(basedate1)
        val Date2: Date = myFormat.parse(basedate2)
        val Date3: Date = myFormat.parse(basedate3)
        val diff31: Long = (Date3.getTime() - Date1.getTime())
        val diff23: Long = (Date2.getTime() - Date3.getTime())

        // diff31 >= 0 means checkDate is on or after the start, and diff23 >= 0 means it is on or
        // before the end, so a date equal to either bound counts as inside.
        if(diff31 >= 0){
            if(diff23 >= 0){
                existed =  true
            }
        }

        return existed

    }

    /**
     * Returns the current local time in the layout chosen by format: "1" gives yyyy-MM-dd, "2"
     * yyyy-MM-dd HH:mm:ss, "3" dd/MM/yyyy and "4" dd/MM/yyyy HH:mm:ss, each field zero-padded to
     * two digits. Any other code leaves result null and returns the text "null".
     */
    fun getTimeNow (format:String):String {
        val cal = Calendar.getInstance()
        // The day of the month starts at 1, so its padding table has no entry for zero.
        var date = cal.get(Calendar.DATE).toString()
        var month = cal.get(Calendar.MONTH).toString()
        val year = cal.get(Calendar.YEAR).toString()
        //hh:mm:ss //24hour format
        var hour = cal.get(Calendar.HOUR_OF_DAY).toString()
        var minute = cal.get(Calendar.MINUTE).toString()
        var second = cal.get(Calendar.SECOND).toString()

        //add 0 in front
        when (date) {
            "1" -> date = "01"
            "2" -> date = "02"
            "3" -> date = "03"
            "4" -> date = "04"
            "5" -> date = "05"
            "6" -> date = "06"
            "7" -> date = "07"
            "8" -> date = "08"
            "9" -> date = "09"
        }
        // Calendar.MONTH is zero-based
        when (month) {
            "0" -> month = "01"
            "1" -> month = "02"
            "2" -> month = "03"
            "3" -> month = "04"
            "4" -> month = "05"
            "5" -> month = "06"
            "6" -> month = "07"
            "7" -> month = "08"
            "8" -> month = "09"
            "9" -> month = "10"
            "10" -> month = "11"
            "11" -> month = "12"
        }
        when (hour) {
            "0" -> hour = "00"
            "1" -> hour = "01"
            "2" -> hour = "02"
            "3" -> hour = "03"
            "4" -> hour = "04"
            "5" -> hour = "05"
            "6" -> hour = "06"
            "7" -> hour = "07"
            "8" -> hour = "08"
            "9" -> hour = "09"
        }
        when (minute) {
            "0" -> minute = "00"
            "1" -> minute = "01"
            "2" -> minute = "02"
            "3" -> minute = "03"
            "4" -> minute = "04"
            "5" -> minute = "05"
            "6" -> minute = "06"
            "7" -> minute = "07"
            "8" -> minute = "08"
            "9" -> minute = "09"
        }
        when (second) {
            "0" -> second = "00"
            "1" -> second = "01"
            "2" -> second = "02"
            "3" -> second = "03"
            "4" -> second = "04"
            "5" -> second = "05"
            "6" -> second = "06"
            "7" -> second = "07"
            "8" -> second = "08"
            "9" -> second = "09"
        }
        // Both the dash and the slash date strings are built from the same padded fields up front,
        // and the format code only chooses between them.
        val basedate1 = year +"-" + month+"-"+ date
        val basedate1r = date +"/" + month+"/"+ year
        val basedate2 = year +"-" + month+"-"+ date + " " + hour + ":" + minute + ":" + second
        var result: String? = null
        when(format){
            "1" -> result = basedate1
            "2" -> result = basedate2
            "3" -> result = basedate1r
            "4" -> result = basedate1r + " " + hour + ":" + minute + ":" + second
        }

        return result.toString()

    }

    /**
     * Returns the English weekday name in upper case for a yyyy-MM-dd date; for example,
     * "2018-12-24" gives "MONDAY". The input must be exactly the date part, because " 00:00:00" is
     * appended and the time is then sliced at fixed positions after it.
     */
    fun getDay (string : String) : String{

        val basedate = string + " 00:00:00"
        val year = basedate.substring(0,4)
        val month = basedate.substring(5,7)
        val date = basedate.substring(8,10)
        val hour = basedate.substring(11,13)
        val minute = basedate.substring(14,16)
        val second = basedate.substring(17,19)

        var result: String? = null
        val cal = Calendar.getInstance()
        // Calendar months count from 0, hence month - 1. DAY_OF_WEEK then runs from 1 for Sunday
        // to 7 for Saturday, matching the table below.
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(date), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second))


        var dayofweek = cal.get(Calendar.DAY_OF_WEEK)
        when(dayofweek){
            1 -> result = "SUNDAY"
            2 -> result = "MONDAY"
            3 -> result = "TUESDAY"
            4 -> result = "WEDNESDAY"
            5 -> result = "THURSDAY"
            6 -> result = "FRIDAY"
            7 -> result = "SATURDAY"
        }

        return result.toString()
    }

    /**
     * Reformats a yyyy-MM-dd date, optionally with HH:mm or HH:mm:ss, into one of seven layouts
     * chosen by format. Inputs of 10 or 16 characters are padded with a zero time or zero seconds
     * so the fixed-position slicing below always finds all six fields. Codes 1–3 show an
     * Indonesian month name, codes 4–7 keep the numeric month, and code 1 also adds the Indonesian
     * weekday; any other code returns "null".
     */
    fun changeFormatDateTime(string: String, format:String):String{
        var basedate = string
        if(string.length == "YYYY-MM-DD".length){ // format input only date without time
            basedate = string + " 00:00:00"
        }
        if(string.length == "YYYY-MM-DD HH:II".length){ // format input only date and hour without second
            basedate = string + ":00"
        }
        //date time format yyyy-mm-dd hh:mm:ss
        var year = basedate.substring(0,4)
        var month = basedate.substring(5,7)
        var date = basedate.substring(8,10)
        var hour = basedate.substring(11,13)
        var minute = basedate.substring(14,16)
        var second = basedate.substring(17,19)


        var result: String? = null
        var day: String? = null
        val cal = Calendar.getInstance()
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(date), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second))

        if((format == "4" )){//minus 1 to format from database oracle server to correct format and day
            //input 04-04-2018 00:00:00 returns 03-04-2018 00:00:00
            cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, (Integer.parseInt(date) - 1), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second))
            // The shifted date is read back from the calendar, so month and year roll back with the day.
            val shifted = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime())
            // For "2018-03-01", the day becomes 0, which the lenient Calendar turns into
            // 2018-02-28, so format 4 returns "2018-02-28".
            year = shifted.substring(0,4)
            month = shifted.substring(5,7)
            date = shifted.substring(8,10)
        }

        // The weekday is read after the format 4 shift, so it matches the shifted date. Calendar
        // numbers Sunday as 1, which maps to Minggu.
        var dayofweek = cal.get(Calendar.DAY_OF_WEEK)
        when(dayofweek){
            1 -> day = "Minggu"
            2 -> day = "Senin"
            3 -> day = "Selasa"
            4 -> day = "Rabu"
            5 -> day = "Kamis"
            6 -> day = "Jumat"
            7 -> day = "Sabtu"
        }

        if(format == "4" || format == "5" || format == "6" || format == "7"){
            when (date) {
                "1" -> date = "01"
                "2" -> date = "02"
                "3" -> date = "03"
                "4" -> date = "04"
                "5" -> date = "05"
                "6" -> date = "06"
                "7" -> date = "07"
                "8" -> date = "08"
                "9" -> date = "09"
            }
        }else{
            // Only codes 1–3 reach this branch, so the numeric layouts 4–7 keep the month as two
            // digits.
            when(month){
                "01" -> month = "Januari"
                "02" -> month = "Februari"
                "03" -> month = "Maret"
                "04" -> month = "April"
                "05" -> month = "Mei"
                "06" -> month = "Juni"
                "07" -> month = "Juli"
                "08" -> month = "Agustus"
                "09" -> month = "September"
                "10" -> month = "Oktober"
                "11" -> month = "November"
                "12" -> month = "Desember"
            }

        }

        when(format){
            "1" -> result = day + ", " + date + "-" + month + "-" + year + " " + hour + ":" + minute + ":" + second + " WIB" //Senin, 24-Desember-2018 10:21:45 WIB
            "2" -> result = date + "-" + month + "-" + year + " " + hour + ":" + minute + ":" + second  + " WIB"//24-Desember-2018 10:21:45 WIB
            "3" -> result = date + "-" + month + "-" + year //01-Oktober-2018
            "4" -> result = year + "-" + month + "-" + date //"YYYY-MM-dd" //2018-10-01
            "5" -> result = date + "-" + month + "-" + year + " " + hour + ":" + minute + ":" + second //"dd-MM-YYYY HH:II:SS" //23-12-2018 16:30:00
            "6" -> result = date + "/" + month + "/" + year //"dd/MM/YYYY" //23/12/2018
            "7" -> result = date + "/" + month + "/" + year + " " + hour + ":" + minute //"dd/MM/YYYY HH:II" //23/12/2018 16:30
        }

        return result.toString()
    }

    /**
     * Reads a dd/MM/yyyy date, optionally with HH:mm or HH:mm:ss, by fixed positions and writes it
     * in one of five layouts. Codes 1–3 give yyyy-MM-dd with no time, with minutes or with
     * seconds; code 4 gives the day, an English month abbreviation and the year; code 5 gives the
     * time with an AM or PM marker. Any other code returns "null".
     */
    fun changeFormatDateTimeFromOracle(string: String, format:String):String{
        var basedate = string
        if(string.length == "dd/MM/YYYY".length){ // format input only date without time
            basedate = string + " 00:00:00"
        }
        if(string.length == "dd/MM/YYYY HH:II".length){ // format input only date and hour without second
            basedate = string + ":00"
        }
        //date time format dd/mm/yyyy hh:mm:ss
        val date = basedate.substring(0,2)
        val year = basedate.substring(6,10)
        val month = basedate.substring(3,5)
        val hour = basedate.substring(11,13)
        val minute = basedate.substring(14,16)
        val second = basedate.substring(17,19)

        //month abbreviations, indexed by month number 1..12
        val monthAbbreviations = arrayOf("0", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

        // The marker depends only on hour >= 12 and the hour itself stays in 24-hour form, so
        // "13:05" in code 5 gives "13:05 PM" and "09:30" gives "09:30 AM".
        var mor = "AM"

        if (Integer.parseInt(hour) >= 12){
            mor = "PM"
        }

        var result: String? = null

        // Code 4 indexes the abbreviation table with the parsed month, so "04/10/2018" gives "04
        // Oct 2018"; the placeholder at index 0 lets month numbers 1–12 be used directly.
        when(format){
            "1" -> result = year + "-" + month + "-" + date
            "2" -> result = year + "-" + month + "-" + date + " " + hour + ":" + minute
            "3" -> result = year + "-" + month + "-" + date + " " + hour + ":" + minute + ":" + second
            "4" -> result = date + " " + monthAbbreviations.get(Integer.parseInt(month)) + " " + year
            "5" -> result = hour + ":" + minute + " " + mor
        }

        return result.toString()
    }

    fun angkaKeRupiah(angka: String):String {
        val localeID =  Locale("in", "ID")
        val numberFormat:NumberFormat = NumberFormat.getCurrencyInstance(localeID)

        var rupiah: String = numberFormat.format(angka.toDouble())
        //we remove Rp
        rupiah = rupiah.replace("Rp", "")
        //we remove ",00"
        if(rupiah.contains(",00")){
            // The currency format writes two fraction digits, so ",00" is the tail, and keeping
            // length - 3 characters drops the comma along with both zeros.
            rupiah = rupiah.take(rupiah.length - 3)
        }

        return rupiah
    }

    /**
     * Turns a dot-grouped rupiah amount back into plain digits, for example "20.000" to "20000".
     * Below Android 11, it parses the text with a DecimalFormat and rounds to a whole number. From
     * Android 11 on, it only deletes the dots. Each step is logged to Logcat under the HRLOG tags.
     */
    fun rupiahKeAngka(rupiah: String):String {

        var angka = "0"
        Log.d("HRLOG 1",rupiah)
        Log.d("HRLOG 11",Build.VERSION.SDK_INT.toString())

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){ //less than android 11 (11 is 30)
            // The symbols clear the currency symbol and set '.' for grouping and ',' for decimals,
            // so a bare amount such as "20.000,50" parses to 20000.5. Text that cannot be parsed
            // from its start makes parse throw ParseException.
            var format: DecimalFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
            var symbols: DecimalFormatSymbols = DecimalFormatSymbols()
            symbols.setCurrencySymbol("")
            symbols.setMonetaryDecimalSeparator(',')
            symbols.setGroupingSeparator('.')
            format.setDecimalFormatSymbols(symbols)

            val doubleValue = format.parse(rupiah).toDouble()
            // %.0f rounds half up to a whole number, so 20000.5 becomes "20001".
            angka = (String.format("%.0f", doubleValue))
            angka = angka.replace(",", ".") //to make 20000 instead of 20,00
            Log.d("HRLOG 2",angka)

        }else{
            //remove the thousands separators
            angka = rupiah.replace(".","")
            Log.d("HRLOG 22",angka)
        }

        return angka
    }

    /**
     * Formats TimePicker integers as HH:mm: 7 and 5 give "07:05", while values of 10 or more are
     * written as they are.
     */
    fun changeFormatTimeFromTimePicker(hour:Int, minute:Int):String{
        var hour_r = ""
        var minute_r = ""

        //add 0 in front
        when (hour) {
            0 -> hour_r = "00"
            1 -> hour_r = "01"
            2 -> hour_r = "02"
            3 -> hour_r = "03"
            4 -> hour_r = "04"
            5 -> hour_r = "05"
            6 -> hour_r = "06"
            7 -> hour_r = "07"
            8 -> hour_r = "08"
            9 -> hour_r = "09"
            else -> hour_r = hour.toString()
        }

        when (minute) {
            0 -> minute_r = "00"
            1 -> minute_r = "01"
            2 -> minute_r = "02"
            3 -> minute_r = "03"
            4 -> minute_r = "04"
            5 -> minute_r = "05"
            6 -> minute_r = "06"
            7 -> minute_r = "07"
            8 -> minute_r = "08"
            9 -> minute_r = "09"
            else -> minute_r = minute.toString()
        }
        return hour_r + ":" + minute_r
    }

    /**
     * Gives a short timestamp for a yyyy-MM-dd date with optional HH:mm or HH:mm:ss. It shows the
     * time alone when the date is today, and otherwise the day, an Indonesian month abbreviation
     * and the time. Today comes from getTimeNow("2"), whose first ten characters have the same
     * yyyy-MM-dd layout as the date compared here.
     */
    fun getTimeStamps(datetime: String):String{
        var basedate = datetime
        if(datetime.length == "YYYY-MM-DD".length){ // format input only date without time
            basedate = datetime + " 00:00:00"
        }
        if(datetime.length == "YYYY-MM-DD HH:II".length){ // format input only date and hour without second
            basedate = datetime + ":00"
        }
        //date time format yyyy-mm-dd hh:mm:ss
        val year = basedate.substring(0,4)
        var month = basedate.substring(5,7)
        val date = basedate.substring(8,10)
        val hour = basedate.substring(11,13)
        val minute = basedate.substring(14,16)
        val second = basedate.substring(17,19)

        var result = ""
        val cal = Calendar.getInstance()
        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(date), Integer.parseInt(hour), Integer.parseInt(minute), Integer.parseInt(second))
        val timenow = getTimeNow("2")
        val dateResult = basedate.substring(0,10)
        val NowDay = timenow.substring(0,10)
        if(dateResult == NowDay){
            // HH keeps the 24-hour clock while "a" adds AM or PM from the US locale, so 14:05
            // becomes "14:05 PM" before the final replace.
            val dft = SimpleDateFormat("HH:mm a", Locale.US)
            result = dft.format(cal.getTime())
        }else {
            val dft = SimpleDateFormat("HH:mm a", Locale.US)
            val timeOnly = dft.format(cal.getTime())

            when(month){
                "01" -> month = "Jan"
                "02" -> month = "Feb"
                "03" -> month = "Mar"
                "04" -> month = "Apr"
                "05" -> month = "Mei"
                "06" -> month = "Jun"
                "07" -> month = "Jul"
                "08" -> month = "Agu"
                "09" -> month = "Sep"
                "10" -> month = "Okt"
                "11" -> month = "Nov"
                "12" -> month = "Des"
            }

            // For "2018-10-01 09:30" on a day other than today, this gives "01 Okt 09:30 AM".
            result = date + " " + month + " " + timeOnly
        }

        // Removing the space before the marker turns "09:30 AM" into "09:30AM" on both branches.
        return result.toString().replace(" PM","PM").replace(" AM","AM")
    }

}
