/*
 * Extends log4j's FileAppender so that, before an event is written, the appender checks whether
 * its roll period has passed and, if so, prunes old backups, optionally zips the rest, renames the
 * live file to a dated name and reopens it. activateOptions must run first: it sets the formatter
 * sdf, the roll period held in rc and the first scheduledFilename that rollOver later compares
 * against. subAppend drives the rest, moving nextCheck forward and calling cleanupAndRollOver,
 * which ends by calling rollOver. Many library calls go through private static wrappers that each
 * link, on first use, a call site kept in one numbered cell of Linkage.cells through the bootstrap
 * method, then invoke its target with an exact method type.
 */
package es.zensavia.transport.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * DailyRollingFileAppender extends {@link FileAppender} so that the underlying
 * file is rolled over at a user chosen frequency.
 * 
 * <p>
 * The rolling schedule is specified by the <b>DatePattern</b> option. This
 * pattern should follow the {@link SimpleDateFormat} conventions. A formatted
 * version of the date pattern is used as the suffix for the rolled file name.</p>
 * 
 * <p>
 * Monthly, weekly, half-daily, daily, hourly and minutely rollover schedules
 * are supported. Rolled files older than <b>MaxNumberOfDays</b> are deleted,
 * the remaining ones can be zipped through the <b>CompressBackups</b> option.</p>
 */
public class DailyRollingFileAppender extends FileAppender {

    // The code assumes that the following constants are in a increasing
    // sequence.
    static final int TOP_OF_TROUBLE = -1;
    /**
     * The values must also run without gaps from TOP_OF_MINUTE to TOP_OF_MONTH, because
     * computeCheckPeriod steps through them with type++; TOP_OF_TROUBLE sits below that range and
     * is what computeCheckPeriod returns when no step changes the formatted date.
     */
    static final int TOP_OF_MINUTE = 0;
    static final int TOP_OF_HOUR = 1;
    static final int HALF_DAY = 2;
    static final int TOP_OF_DAY = 3;
    static final int TOP_OF_WEEK = 4;
    static final int TOP_OF_MONTH = 5;
    /**
     * The date pattern used to name the rolled files.
     */
    private String datePattern = e$a.q("");
    /**
     * The compressBackups variable enables the compression support.
     */
    private String compressBackups = e$a.q("");
    /**
     * The MaxNumberOfDays variable defines the amount of days old log files
     * should be kept.
     */
    private String maxNumberOfDays = e$a.q("");
    /**
     * There is one backup file by date pattern.
     */
    private String scheduledFilename;
    /**
     * The next time we estimate a rollover should occur.
     */
    private long nextCheck = startMillis() - 1L;
    /**
     * One Date object reused for the life of the appender rather than replaced: it is the first
     * argument to the wrappers in cells 3 (activateOptions) and 60 (subAppend), and rollOver
     * formats it to build datedFilename, so it carries the time of the last check, not of the
     * current event.
     */
    Date now = new Date();
    /**
     * Built from datePattern in activateOptions with the JVM's default zone and locale; rollOver
     * formats with it and cleanupAndRollOver parses backup suffixes with it, so both depend on
     * activateOptions having run with a non-null pattern. computeCheckPeriod does not use it.
     */
    SimpleDateFormat sdf;
    /**
     * activateOptions writes the computed period into its type field; subAppend passes it,
     * together with now, to the wrapper in cell 61, whose long result becomes the next nextCheck.
     */
    d rc = new d();
    int checkPeriod = TOP_OF_TROUBLE;
    /**
     * The default constructor does nothing.
     */
    public DailyRollingFileAppender() {
    }

    /**
     * Instantiate a <code>DailyRollingFileAppender</code> and open the file
     * designated by <code>filename</code>. The opened filename will become the
     * output destination for this appender.
     */
    public DailyRollingFileAppender(Layout layout, String filename,
            String datePattern) throws IOException {
        // append is true, so an existing log file is continued rather than truncated when the
        // appender opens it.
        super(layout, filename, true);
        // datePattern has to be stored before activateOptions, which reads it to build sdf and
        // compute the period; with a null pattern activateOptions only logs an error.
        this.datePattern = datePattern;
        activateOptions();
    }

    /**
     * Set the <b>DatePattern</b> property. See {@link DailyRollingFileAppender
     * class description} for details.
     */
    public void setDatePattern(String pattern) {
        // Takes effect only at the next activateOptions call; until then sdf and the period in rc
        // keep the values from the last activation.
        this.datePattern = pattern;
    }

    /**
     * Get the value of the <b>DatePattern</b> property.
     */
    public String getDatePattern() {
        return datePattern;
    }

    /**
     * Runs the parent's activation first and then, only when both a date pattern and a file name
     * are set, prepares the rolling state; if either is null, an error naming the appender is
     * logged and sdf, rc and scheduledFilename keep whatever values they had.
     */
    @Override
    public void activateOptions() {
        // The parent's activation opens the log file, and that happens before this method reads
        // the file's modification value further down.
        super.activateOptions();
        if (null != datePattern && null != fileName) {
            // Passes now and the long from the cell 4 wrapper to the cell 3 wrapper before any
            // formatting happens.
            setTime(now, currentMillis());
            // A new formatter replaces any from an earlier activation, so a changed pattern
            // applies from here on.
            sdf = new SimpleDateFormat(datePattern);
            // computeCheckPeriod reads datePattern and builds its own GMT formatter, so its result
            // does not depend on the sdf created just above.
            int type = computeCheckPeriod();
            printPeriodicity(type);
            // rc carries this period into every later nextCheckAt call (cell 61) made by
            // subAppend.
            rc.type = type;
            File file = new File(fileName);
            // Built with the same chain shape as datedFilename in rollOver, a new builder,
            // fileName, then the formatter's text for a Date, here made from the long the cell 9
            // wrapper returns for the current file. rollOver renames only when the two names
            // differ, so this first value decides which period name the existing file gets at the
            // first rollover.
            scheduledFilename = text4(append5(append6(new StringBuilder(), fileName), format7(sdf, new Date(lastModified(file)))));
        } else {
            // Reached when datePattern or fileName is null; the message is assembled around the
            // appender's name through cells 10 to 12.
            LogLog.error(text9(append10(append11(new StringBuilder(e$a.q("")), name), e$a.q(""))));
        }
    }

    /**
     * Logs one debug message for each of the six known periods, built around the appender's name;
     * the only other value computeCheckPeriod can return is TOP_OF_TROUBLE, which goes to the
     * warning in the default branch.
     */
    void printPeriodicity(int type) {
        switch (type) {
            case TOP_OF_MINUTE:
                LogLog.debug(text12(append13(append14(new StringBuilder(e$a.q("")), name), e$a.q(""))));
                break;
            case TOP_OF_HOUR:
                LogLog.debug(text15(append16(append17(new StringBuilder(e$a.q("")), name), e$a.q(""))));
                break;
            case HALF_DAY:
                LogLog.debug(text18(append19(append20(new StringBuilder(e$a.q("")), name), e$a.q(""))));
                break;
            case TOP_OF_DAY:
                LogLog.debug(text21(append22(append23(new StringBuilder(e$a.q("")), name), e$a.q(""))));
                break;
            case TOP_OF_WEEK:
                LogLog.debug(text24(append25(append26(new StringBuilder(e$a.q("")), name), e$a.q(""))));
                break;
            case TOP_OF_MONTH:
                LogLog.debug(text27(append28(append29(new StringBuilder(e$a.q("")), name), e$a.q(""))));
                break;
            default:
                // Default branch, reached for TOP_OF_TROUBLE, when no period changed the formatted
                // date.
                LogLog.warn(text30(append31(append32(new StringBuilder(e$a.q("")), name), e$a.q(""))));
        }
    }

    /**
     * Time zone in which the check period is computed.
     */
    static final TimeZone gmtTimeZone = toTimeZone(e$a.q(""));

    /**
     * Determines how often the appender rolls the current log file. Starting
     * from the epoch, each period from a minute up to a month is tried in turn;
     * the first one whose next date formats differently under the date pattern
     * is the rollover period.
     *
     * @return int check period.
     */
    int computeCheckPeriod() {
        // This instance, with its type set for each step, is handed with the epoch to the cell 37
        // wrapper, whose long becomes the Date of the next step.
        d rollingCalendar = new d(gmtTimeZone, Locale.ENGLISH);
        // set date to 1970-01-01 00:00:00 GMT
        Date epoch = (new Date(0));

        // A null pattern skips the loop and falls through to TOP_OF_TROUBLE.
        if (null != datePattern) {
            // Trying periods from shortest to longest picks the smallest one the pattern can tell
            // apart. With '.'yyyy-MM-dd-HH the hour step already changes the text, giving
            // TOP_OF_HOUR; with '.'yyyy-MM the minute, hour, half-day, day and week steps from the
            // epoch all stay inside the same month, so the loop ends at TOP_OF_MONTH.
            for (int type = TOP_OF_MINUTE; type <= TOP_OF_MONTH; type++) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                setTimeZone(simpleDateFormat, gmtTimeZone); // do all date formatting in GMT
                String r0 = format34(simpleDateFormat, epoch);
                // Set before timeAt so that call sees the period being tried in this step.
                rollingCalendar.type = type;
                Date next = new Date(timeAt(rollingCalendar, epoch));
                String r1 = format35(simpleDateFormat, next);
                // A null text from either format call counts as no change, so that step is passed
                // over rather than chosen.
                if (null != r0 && null != r1 && !equalText(r0, r1)) {
                    return type;
                }
            }
        }
        return TOP_OF_TROUBLE; // Deliberately head for trouble...
    }

    /**
     * Rollover the current file to a new file.
     */
    void rollOver() {

        // rollOver needs datePattern and the sdf built from it; with no pattern it reports through
        // the appender's error handler and leaves the file as it is.
        if (datePattern == null) {
            errorHandler.error(h$b.g(""));
            return;
        }

        // Same shape as scheduledFilename: fileName followed by sdf's text for now, which
        // subAppend refreshed at this check.
        String datedFilename = text38(append39(append40(new StringBuilder(), fileName), format41(sdf, now)));

        // It is too early to roll over because we are still within the
        // bounds of the current interval. Rollover will occur once the
        // next interval is reached.
        if (sameName(scheduledFilename, datedFilename)) {
            // The names are compared through the cell 43 wrapper; returning here keeps the open
            // file and its contents untouched, while the pruning and zipping in cleanupAndRollOver
            // have already run.
            return;
        }

        // close current file, and rename it to scheduledFilename
        this.closeFile();

        // The live file was closed just above because a file that is still open can fail to rename
        // on some platforms.
        File target = new File(scheduledFilename);
        // An existing file with the target name is removed first, since File.renameTo may not
        // replace an existing file on some platforms.
        if (fileExists(target)) {
            deleteFile(target);
        }

        File file = new File(fileName);
        // The rename result only decides which message is logged; the code goes on to reopen
        // fileName either way.
        boolean result = renameTo(file, target);
        if (result) {
            LogLog.debug(text46(append47(append48(append49(new StringBuilder(), fileName), h$b.g("")), scheduledFilename)));
        } else {
            LogLog.error(text50(append51(append52(append53(append54(new StringBuilder(h$b.g("")), fileName), h$b.g("")), scheduledFilename), h$b.g(""))));
        }

        // setFile with append false opens fileName afresh for the new period, keeping the
        // bufferedIO and bufferSize settings from FileAppender.
        try {
            // This will also close the file. This is OK since multiple
            // close operations are safe.
            this.setFile(fileName, false, this.bufferedIO, this.bufferSize);
        } catch (IOException e) {
            // A failure to reopen is reported through the error handler and not thrown, so
            // subAppend still continues to the parent's write.
            errorHandler.error(text55(append56(append57(new StringBuilder(h$b.g("")), fileName), h$b.g(""))));
        }
        // From here on the live file belongs to datedFilename's period, so the next rollover
        // renames it to that name. Example: with a daily pattern, the first check after midnight
        // renames the file to the previous day's name and sets scheduledFilename to the new day's
        // name, which later checks on the same day match and so skip.
        scheduledFilename = datedFilename;
    }

    /**
     * This method differentiates DailyRollingFileAppender from its super class.
     * <p>
     * Before actually logging, this method will check whether it is time to do
     * a rollover. If it is, it will schedule the next rollover time and then
     * rollover.
     */
    @Override
    protected void subAppend(LoggingEvent event) {
        // nextCheck starts one below the long from cell 2, so a first reading equal to that value
        // already runs the check. log4j reaches subAppend through AppenderSkeleton.doAppend, which
        // is synchronized on the appender, so now, nextCheck and the file are not changed by two
        // threads at once.
        long n = timeMillis();
        // Checks run only once a boundary is reached; between boundaries the event goes straight
        // to the parent. Example: with an hourly period and nextCheck at the top of the next hour,
        // every event in the current hour skips this block.
        if (n >= nextCheck) {
            // now is refreshed before nextCheckAt so the next boundary is computed from this
            // reading, not from the previous check.
            updateTime(now, n);
            // nextCheck moves forward before cleanup and rollover, so if they throw, the same
            // boundary is not retried on the next event; the next attempt waits for the following
            // boundary.
            nextCheck = nextCheckAt(rc, now);
            try {
                if (false) {
                    // keeps the IOException handler below legal
                    throw (IOException) null;
                }
                // Cleanup and rollover happen before the event is handed on, so an event that
                // crosses a boundary is written to the file of the new period.
                cleanupAndRollOver();
            } catch (IOException ioe) {
                // An IOException can arrive here only as an undeclared throw passed on by the
                // wrappers; it is logged and the event is still written below.
                LogLog.error(e$a.q(""), ioe);
            }
        }
        // Runs whether or not a rollover happened, writing through the parent to whatever file is
        // open now.
        super.subAppend(event);
    }

    /**
     * Get the value of the <b>compressBackups</b> option.
     *
     * @return a String object.
     */
    public String getCompressBackups() {
        return compressBackups;
    }

    /**
     * Set the value that decides whether rolled log files are compressed.
     *
     * @param compressBackups a String object.
     */
    public void setCompressBackups(String compressBackups) {
        // Read afresh at every cleanup, so a change applies from the next check;
        // cleanupAndRollOver zips only when it matches one of two option values.
        this.compressBackups = compressBackups;
    }

    /**
     * Get the value of the <b>MaxNumberOfDays</b> option.
     *
     * @return a String object.
     */
    public String getMaxNumberOfDays() {
        return maxNumberOfDays;
    }

    /**
     * Number of days to keep rotated backups.
     *
     * @param maxNumberOfDays a String
     */
    public void setMaxNumberOfDays(String maxNumberOfDays) {
        // Kept as text; cleanupAndRollOver parses it at every check, and any value that fails to
        // parse falls back to 7 days.
        this.maxNumberOfDays = maxNumberOfDays;
    }

    /**
     * Clean up older files if such configured.
     * <p/>
     * Compresses backup files if configured.
     */
    protected void cleanupAndRollOver() {
        // Runs at every check from subAppend, even when rollOver then finds the period unchanged.
        // Old backups are pruned before the live file is renamed, so the file this call renames is
        // only examined at a later check.
        File file = new File(fileName);
        // The cutoff starts from the Calendar returned by the cell 62 wrapper.
        Calendar cal = newCalendar();
        // Default used when the option is null or is not a number.
        int periods = 7;

        try {
            // Any exception from parsing, for example on null or non-numeric text, leaves periods
            // at 7.
            periods = parseInt(getMaxNumberOfDays());
        } catch (Exception e) {
            // keep the default of 7 days
        }
        // The third argument is -periods: with maxNumberOfDays 3 the DAY_OF_MONTH field gets -3,
        // and backups whose parsed date is earlier than the resulting cutoff are deleted.
        addField(cal, Calendar.DAY_OF_MONTH, -periods);
        Date cutoffTime = getTime(cal);

        // Pruning runs only when the cell 66 wrapper accepts the parent from the cell 67 wrapper;
        // otherwise the method goes straight to rollOver.
        if (parentExists(getParentFile(file))) {
            // Candidates come from the cell 68 wrapper, given the directory from cell 69 and a new
            // c built with this appender, the text from cell 70 and false; the Object result is
            // cast to File[].
            File[] idxArr = (File[]) listFiltered(directoryOf(file), new c(this, text69(file), false));

            // Each candidate's text from cell 74 is cut at preLen, so the suffix starts right
            // after a prefix of this length. Example: with a 12-character prefix and a
            // 23-character candidate text, the suffix is the last 11 characters.
            int preLen = lengthOf(text71(file));
            // The try sits inside the loop, so one unreadable candidate does not stop the others
            // from being processed.
            for (int idx = 0; idx < idxArr.length; idx++) {
                try {
                    // If a candidate's text is shorter than preLen, the exception is caught below
                    // and that file is skipped.
                    String suffix = substring72(text73(idxArr[idx]), preLen);

                    // Parsed with sdf, so backups are read with the pattern and zone of the
                    // current activation; DateFormat.parse(String) need not consume the whole
                    // text, so characters after the date do not stop the parse.
                    Date backupTime = parseDate(sdf, suffix);
                    // Backups older than the cutoff are deleted and never zipped; newer ones are
                    // zipped only when compressBackups matches one of the two option values, the
                    // second checked only when the first fails.
                    if (before(backupTime, cutoffTime)) {
                        deleteOld(idxArr[idx]);
                    } else if (equalsOption78(getCompressBackups(), h$b.g("")) || equalsOption79(getCompressBackups(), h$b.g(""))) {
                        // A failed zip throws IOException, which the catch below swallows, so the
                        // backup stays unzipped until a later check tries again.
                        zipAndDelete(idxArr[idx]);
                    }

                } catch (Exception e) {
                    // suffix is not a date of the pattern, skip the file
                }
            }
        }

        // rollOver runs last, whether or not the parent check above passed.
        this.rollOver();
    }

    /**
     * Zip the file passed-in as the param.
     *
     * @param file to zip
     * @throws IOException if the file can't be read or the zip can't be written; the
     * partial zip is then deleted and the file kept
     */
    private void zipAndDelete(File file) throws IOException {
        // A file whose text from cell 81 already ends with the tested suffix is left untouched.
        if (!endsWith(text80(file), e$a.q(""))) {
            // The zip is created beside the original: the directory part is the text from cell 82,
            // and the name is the original's text from cell 86 with a suffix appended.
            File zipped = new File(text81(file), text82(append83(append84(new StringBuilder(), text85(file)), e$a.q(""))));

            // At block exit the resources close in reverse order: the zip stream, then the output
            // stream, then the input stream.
            try (FileInputStream inputStream = new FileInputStream(file);
                 FileOutputStream outputStream = new FileOutputStream(zipped);
                 ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
                // The single entry is named from the original's text returned by cell 88.
                ZipEntry zipEntry = new ZipEntry(text87(file));

                putNextEntry(zipOutputStream, zipEntry);

                // Copies in 4096-byte chunks; the read wrapper returns -1 at end of input, and
                // each pass writes only the bytes actually read.
                byte[] byteBuffer = new byte[4096];
                int noBytesRead;
                while ((noBytesRead = read(inputStream, byteBuffer)) != -1) {
                    write(zipOutputStream, byteBuffer, 0, noBytesRead);
                }

                // The zip is finished and both streams closed here, before the original is
                // deleted, because the try-with-resources closes would only run after the delete;
                // closing them again at block exit has no further effect.
                finishZip(zipOutputStream);
                closeInput(inputStream);
                closeZip(zipOutputStream);
                // The boolean from the delete is ignored, so an original that could not be deleted
                // stays next to its zip.
                deleteOriginal(file);
            } catch (IOException e) {
                // By the time the catch runs the resources are already closed, so the zip file is
                // no longer open when it is deleted; the rethrow leaves the decision to the
                // caller.
                zipped.delete();
                throw e;
            }
        }
    }

    /**
     * Decodes the target method from the encoded descriptor, using the name as
     * key, and binds it to a constant call site of the requested type.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object descriptor) {
        // Any exception while decoding or looking up leads to the BootstrapMethodError at the end,
        // which carries no cause.
        try {
            // The four 32-bit states always start at zero and change only through the key, so the
            // same name always yields the same key stream.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] key = new int[4];
            int nameTried = 0;
            char[] nameChars;
            // the name comes either as a char array or as a String
            while (true) {
                // Reached only on the second pass, after the char[] cast failed.
                if (nameTried != 0) {
                    // toCharArray returns a fresh array, so a String name is never changed; a
                    // char[] name is read but not written.
                    nameChars = ((String) name).toCharArray();
                    break;
                }
                // nameTried is set before the cast, so a ClassCastException leads back to the
                // check above, which then reads the name as a String.
                try {
                    nameTried = 2;
                    nameChars = (char[]) name;
                } catch (Exception notChars) {
                    continue;
                }
                break;
            }
            // Each key word packs two name characters, the higher-indexed one in the upper 16
            // bits: for 'a' and 'b' (97 and 98) the word is (98 << 16) | 97 = 6422625. The name
            // needs at least eight characters; a shorter one throws here and ends in
            // BootstrapMethodError.
            key[0] = (nameChars[1] << 16) | nameChars[0];
            key[1] = (nameChars[3] << 16) | nameChars[2];
            key[2] = (nameChars[5] << 16) | nameChars[4];
            key[3] = (nameChars[7] << 16) | nameChars[6];
            int dataTried = 0;
            char[] data;
            while (true) {
                if (dataTried != 0) {
                    data = ((String) descriptor).toCharArray();
                    break;
                }
                try {
                    // dataTried plays the same role for the descriptor that nameTried plays for
                    // the name.
                    dataTried += 2;
                    // A char[] descriptor is decoded in place below, so the caller's array is
                    // changed; a String descriptor is copied first by toCharArray.
                    data = (char[]) descriptor;
                } catch (Exception notChars) {
                    continue;
                }
                break;
            }
            int length = data.length;
            for (int index = 0; index < length; index++) {
                // The states are re-mixed at the start of every block of eight characters, so a
                // 20-character descriptor runs the 48 rounds three times, at indexes 0, 8 and 16.
                if ((index % 8) == 0) {
                    for (int round = 0; round <= 47; round++) {
                        // Each round adds to one state a shifted mix of its partner plus the key
                        // word picked by round % 4 and the round number; int sums wrap on
                        // overflow, giving the same values on every JVM.
                        state1 += state0 + ((state0 << 6) ^ (state0 >> 8)) + (key[round % 4] + round);
                        state0 += state1 + ((state1 << 6) ^ (state1 >> 8)) + (key[round % 4] + round);
                        state3 += state2 + ((state2 << 6) ^ (state2 >> 8)) + (key[round % 4] + round);
                        state2 += state3 + ((state3 << 6) ^ (state3 >> 8)) + (key[round % 4] + round);
                    }
                }
                // Each state masks two characters per block: state0 and state2 give their upper 16
                // bits through >> 16, while state1 and state3 give their lower 16 bits through the
                // char cast. Example: index 5 is XORed with the lower half of state1.
                switch (index % 8) {
                    case 0:
                    case 4: {
                        data[index] = (char) (data[index] ^ (state0 >> 16));
                        break;
                    }

                    case 1:
                    case 5: {
                        data[index] = (char) (data[index] ^ state1);
                        break;
                    }

                    case 2:
                    case 6: {
                        data[index] = (char) (data[index] ^ (state2 >> 16));
                        break;
                    }

                    case 3:
                    case 7: {
                        data[index] = (char) (data[index] ^ state3);
                        break;
                    }

                    default: {
                    }
                }
            }


            // Decoded layout: data[0] selects the lookup kind, data[1] is the owner name length n
            // held in characters 2 to n+1, data[n+2] is the method name length m held in
            // characters n+3 to n+m+2, and the rest is the method descriptor. Example: with n = 16
            // and m = 5 the owner spans 2 to 17, data[18] is 5, the name spans 19 to 23 and the
            // descriptor starts at 24.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle handle;
            // The value 184 in data[0] selects findStatic; every other value selects findVirtual
            // on the owner class.
            switch (data[0]) {
                case 184: {
                    // Descriptor types are resolved with this class's loader, and the lookup
                    // passed in decides which members can be reached.
                    handle = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), DailyRollingFileAppender.class.getClassLoader()));
                    break;
                }

                default: {
                    handle = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), DailyRollingFileAppender.class.getClassLoader()));
                    break;
                }

            }


            // asType adapts the found handle to the requested call-site type, inserting casts from
            // Object to the real parameter and result types; a ConstantCallSite keeps that target
            // permanently.
            return new ConstantCallSite(handle.asType((MethodType) type));
        } catch (Exception e) {
            // any failure is reported as the error below
        }
        // Only reached from the catch, since the success path returns inside the try.
        throw new BootstrapMethodError();
    }

    /**
     * Feeds the static gmtTimeZone initialiser, so it runs while this class is being initialised,
     * and a failure here propagates out of that initialisation.
     */
    private static TimeZone toTimeZone(final Object value) {
        // The cell is read once; if empty, a call site is linked with timeZoneType and stored.
        // Concurrent first callers may both link, but keep's compareAndSet lets only the first
        // result stay, and every caller then invokes the stored one.
        final Linkage linked = Linkage.cells.get(0);
        // Resolve the cached call site target or keep the linkage error.
        if (linked == null) {
            try {
                Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timeZoneType(), ""), null);
            } catch (final LinkageError error) {
                // The LinkageError is stored in place of a call site, so every later call rethrows
                // that same error from get without trying to link again.
                Linkage.keep(0, null, error);
            }
        }
        try {
            // Invoke the target of the resolved call site.
            return (TimeZone) ((CallSite) Linkage.cells.get(0).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping; the throw keyword here only satisfies the compiler's flow checks.
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Returns the handle for this class's private static bootstrap method, stored once in cell 1;
     * MethodHandles.lookup() is called from inside this class, so the lookup can reach its private
     * members.
     */
    private static MethodHandle bootstrapHandle() {
        final Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                Linkage.keep(1, MethodHandles.lookup().findStatic(DailyRollingFileAppender.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException error) {
                // failure turns reflective exceptions into a LinkageError, so cell 1 only ever
                // holds a handle or a LinkageError, as get expects.
                Linkage.keep(1, null, Linkage.failure(error));
            } catch (final LinkageError error) {
                Linkage.keep(1, null, error);
            }
        }
        // When the lookup failed, this rethrows the stored error on every call, so every wrapper
        // still linking fails with it too.
        return ((MethodHandle) Linkage.cells.get(1).get());
    }

    /**
     * Four Object parameters and an Object result, matching bootstrap's declared signature
     * exactly, as findStatic requires.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] types = new Class[4];
        types[0] = Object.class;
        types[1] = Object.class;
        types[2] = Object.class;
        types[3] = Object.class;
        return MethodType.methodType(Object.class, types);
    }
    /**
     * (Object)TimeZone; site checks the linked target against this type, and toTimeZone's
     * invokeExact argument and cast must produce the same type.
     */
    private static MethodType timeZoneType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(TimeZone.class, types);
    }

    /**
     * Cell 2; called once per instance from the nextCheck field initialiser, which lowers its long
     * by one.
     */
    private static long startMillis() {
        final Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgLongType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(2, null, error);
            }
        }
        try {
            return (long) ((CallSite) Linkage.cells.get(2).get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * ()long, shared by cells 2, 4 and 59.
     */
    private static MethodType noArgLongType() {
        final Class<?>[] types = new Class[0];
        return MethodType.methodType(long.class, types);
    }

    /**
     * Cell 3; activateOptions passes now and the long from cell 4. The void type lets invokeExact
     * be used as a plain statement with no cast.
     */
    private static void setTime(final Object first, final long second) {
        final Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTimeType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(3).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,long)void, shared by cells 3 and 60; the long stays primitive, so no boxing happens
     * at either call.
     */
    private static MethodType setTimeType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = long.class;
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 4; its long goes straight into the cell 3 call in activateOptions.
     */
    private static long currentMillis() {
        final Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgLongType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(4, null, error);
            }
        }
        try {
            return (long) ((CallSite) Linkage.cells.get(4).get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 5; turns the finished builder into the value stored as scheduledFilename in
     * activateOptions.
     */
    private static String text4(final Object value) {
        final Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(5).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object)String, shared by every one-argument text wrapper in this class.
     */
    private static MethodType objectToStringType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 6; second step of the scheduledFilename chain, adding the formatter's text to the
     * builder returned by append6.
     */
    private static StringBuilder append5(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(6).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,Object)StringBuilder, shared by every append wrapper; each returned builder is
     * passed into the next step of its chain.
     */
    private static MethodType appendType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * Cell 7; first step of the scheduledFilename chain, given a new builder and fileName.
     */
    private static StringBuilder append6(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(7).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 8; given sdf and a Date built from the cell 9 result, its String becomes the date part
     * of the first scheduledFilename.
     */
    private static String format7(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(8).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,Object)String, shared by cells 8, 35, 36 and 42.
     */
    private static MethodType twoObjectsToStringType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = Object.class;
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 9; given the File for fileName, its long becomes the Date formatted into the first
     * scheduledFilename.
     */
    private static long lastModified(final Object value) {
        final Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToLongType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(9, null, error);
            }
        }
        try {
            return (long) ((CallSite) Linkage.cells.get(9).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object)long, used only by cell 9.
     */
    private static MethodType objectToLongType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(long.class, types);
    }

    /**
     * Cell 10; final step of the error message that activateOptions logs when datePattern or
     * fileName is null.
     */
    private static String text9(final Object value) {
        final Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(10).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 11; outer append of that error message, adding the trailing text to the builder from
     * append11.
     */
    private static StringBuilder append10(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(11).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 12; inner append of the activateOptions error message, adding the appender's name to a
     * builder that already holds the leading text.
     */
    private static StringBuilder append11(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(12).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 13; final step of the TOP_OF_MINUTE debug message in printPeriodicity.
     */
    private static String text12(final Object value) {
        final Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(13).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 14; adds the trailing text to the TOP_OF_MINUTE message builder.
     */
    private static StringBuilder append13(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(14).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 15; adds the appender's name to the TOP_OF_MINUTE message builder.
     */
    private static StringBuilder append14(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(15).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 16; final step of the TOP_OF_HOUR debug message.
     */
    private static String text15(final Object value) {
        final Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(16).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 17; adds the trailing text to the TOP_OF_HOUR message builder.
     */
    private static StringBuilder append16(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(17).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 18; adds the appender's name to the TOP_OF_HOUR message builder.
     */
    private static StringBuilder append17(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(18).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 19; final step of the HALF_DAY debug message.
     */
    private static String text18(final Object value) {
        final Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(19).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 20; adds the trailing text to the HALF_DAY message builder.
     */
    private static StringBuilder append19(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(20).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 21; adds the appender's name to the HALF_DAY message builder.
     */
    private static StringBuilder append20(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(21).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 22; final step of the TOP_OF_DAY debug message.
     */
    private static String text21(final Object value) {
        final Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(22).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 23; adds the trailing text to the TOP_OF_DAY message builder.
     */
    private static StringBuilder append22(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(23).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 24; adds the appender's name to the TOP_OF_DAY message builder.
     */
    private static StringBuilder append23(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(24).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 25; final step of the TOP_OF_WEEK debug message.
     */
    private static String text24(final Object value) {
        final Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(25).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 26; adds the trailing text to the TOP_OF_WEEK message builder.
     */
    private static StringBuilder append25(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(26).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 27; adds the appender's name to the TOP_OF_WEEK message builder.
     */
    private static StringBuilder append26(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(27).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 28; final step of the TOP_OF_MONTH debug message.
     */
    private static String text27(final Object value) {
        final Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(28).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 29; adds the trailing text to the TOP_OF_MONTH message builder.
     */
    private static StringBuilder append28(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(29).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 30; adds the appender's name to the TOP_OF_MONTH message builder.
     */
    private static StringBuilder append29(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(30).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 31; final step of the warning logged for an unknown period.
     */
    private static String text30(final Object value) {
        final Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(31).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 32; adds the trailing text to the warning builder.
     */
    private static StringBuilder append31(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(32).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 33; adds the appender's name to the warning builder.
     */
    private static StringBuilder append32(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(33, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(33).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 34; computeCheckPeriod hands each step's formatter and gmtTimeZone to it before any
     * formatting.
     */
    private static void setTimeZone(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoObjectsType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(34, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(34).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,Object)void, shared by cells 34 and 87.
     */
    private static MethodType voidTwoObjectsType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = Object.class;
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 35; formats the epoch for the step being tried, giving r0.
     */
    private static String format34(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(35).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 36; formats the next step's Date, giving r1. It has its own cell even though format34
     * has the same type, because each call position links and keeps its own call site.
     */
    private static String format35(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(36).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 37; takes rollingCalendar and the epoch and returns the long that computeCheckPeriod
     * turns into the next Date.
     */
    private static long timeAt(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToLongType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(37, null, error);
            }
        }
        try {
            return (long) ((CallSite) Linkage.cells.get(37).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,Object)long, shared by cells 37 and 61.
     */
    private static MethodType twoObjectsToLongType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = Object.class;
        return MethodType.methodType(long.class, types);
    }

    /**
     * Cell 38; compares r0 with r1, and a false result makes computeCheckPeriod return the current
     * step.
     */
    private static boolean equalText(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(38, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(38).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,Object)boolean, shared by cells 38, 43, 46, 75, 78, 79 and 80.
     */
    private static MethodType twoObjectsToBooleanType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = Object.class;
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Cell 39; turns the finished builder into datedFilename in rollOver.
     */
    private static String text38(final Object value) {
        final Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(39).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 40; adds sdf's text for now to the datedFilename builder.
     */
    private static StringBuilder append39(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(40).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 41; first step of the datedFilename chain, given a new builder and fileName.
     */
    private static StringBuilder append40(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(41, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(41).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 42; formats now with sdf, so rollOver needs activateOptions to have set sdf first.
     */
    private static String format41(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(42).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 43; compares scheduledFilename with datedFilename, and a true result makes rollOver
     * return early.
     */
    private static boolean sameName(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(43).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 44; checks the rename target before rollOver removes it.
     */
    private static boolean fileExists(final Object value) {
        final Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(44, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(44).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object)boolean, shared by cells 44, 45, 66, 77 and 94.
     */
    private static MethodType objectToBooleanType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Cell 45; removes an existing target, and rollOver ignores its result.
     */
    private static boolean deleteFile(final Object value) {
        final Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(45, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(45).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 46; given the live File and the target File, its result picks which message rollOver
     * logs.
     */
    private static boolean renameTo(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(46).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 47; final step of the debug message logged after a successful rename.
     */
    private static String text46(final Object value) {
        final Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(47).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 48; adds scheduledFilename at the end of the success message.
     */
    private static StringBuilder append47(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(48).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 49; adds the separating text between the two names.
     */
    private static StringBuilder append48(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(49).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 50; adds fileName to the new builder for the success message.
     */
    private static StringBuilder append49(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(50).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 51; final step of the error message logged when the rename fails.
     */
    private static String text50(final Object value) {
        final Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(51).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 52; adds the trailing text to the rename failure message.
     */
    private static StringBuilder append51(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(52).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 53; adds scheduledFilename to the rename failure message.
     */
    private static StringBuilder append52(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(53).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 54; adds the text between the two names.
     */
    private static StringBuilder append53(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(54).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 55; adds fileName to a builder that already holds the leading text.
     */
    private static StringBuilder append54(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(55).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 56; final step of the message reported when reopening fileName fails.
     */
    private static String text55(final Object value) {
        final Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(56).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 57; adds the trailing text to the reopen failure message.
     */
    private static StringBuilder append56(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(57).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 58; adds fileName to the reopen failure builder.
     */
    private static StringBuilder append57(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(58).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 59; read once per event in subAppend and compared with nextCheck. It runs on every
     * event, so the linking cost is paid only on the first call and each later call is a cell read
     * plus the invoke.
     */
    private static long timeMillis() {
        final Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgLongType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(59, null, error);
            }
        }
        try {
            return (long) ((CallSite) Linkage.cells.get(59).get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 60; subAppend passes now and the reading n, before computing the next boundary.
     */
    private static void updateTime(final Object first, final long second) {
        final Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTimeType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(60, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(60).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 61; given rc and now, its long becomes the new nextCheck.
     */
    private static long nextCheckAt(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToLongType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(61, null, error);
            }
        }
        try {
            return (long) ((CallSite) Linkage.cells.get(61).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 62; gives cleanupAndRollOver a fresh Calendar for each cutoff computation.
     */
    private static Calendar newCalendar() {
        final Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCalendarType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(62, null, error);
            }
        }
        try {
            return (Calendar) ((CallSite) Linkage.cells.get(62).get()).getTarget().invokeExact();
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * ()Calendar, used only by cell 62.
     */
    private static MethodType noArgCalendarType() {
        final Class<?>[] types = new Class[0];
        return MethodType.methodType(Calendar.class, types);
    }

    /**
     * Cell 63; any exception from the target reaches cleanupAndRollOver unchanged through pass,
     * where the catch keeps the default of 7.
     */
    private static int parseInt(final Object value) {
        final Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(63, null, error);
            }
        }
        try {
            return (int) ((CallSite) Linkage.cells.get(63).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object)int, shared by cells 63 and 71.
     */
    private static MethodType objectToIntType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(int.class, types);
    }

    /**
     * Cell 64; receives the Calendar, the DAY_OF_MONTH constant and -periods.
     */
    private static void addField(final Object first, final int second, final int third) {
        final Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addFieldType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(64, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(64).get()).getTarget().invokeExact(first, second, third);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,int,int)void, used only by cell 64; both ints stay primitive to match the call.
     */
    private static MethodType addFieldType() {
        final Class<?>[] types = new Class[3];
        types[0] = Object.class;
        types[1] = int.class;
        types[2] = int.class;
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 65; its Date becomes cutoffTime.
     */
    private static Date getTime(final Object value) {
        final Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToDateType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(65, null, error);
            }
        }
        try {
            return (Date) ((CallSite) Linkage.cells.get(65).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object)Date, used only by cell 65.
     */
    private static MethodType objectToDateType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(Date.class, types);
    }

    /**
     * Cell 66; its result, for the value from cell 67, gates the whole pruning loop.
     */
    private static boolean parentExists(final Object value) {
        final Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(66, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(66).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 67; its File is handed straight to the cell 66 check.
     */
    private static File getParentFile(final Object value) {
        final Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFileType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(67, null, error);
            }
        }
        try {
            return (File) ((CallSite) Linkage.cells.get(67).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object)File, shared by cells 67 and 69.
     */
    private static MethodType objectToFileType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(File.class, types);
    }

    /**
     * Cell 68; returns the candidates as a plain Object, which cleanupAndRollOver casts to File[].
     */
    private static Object listFiltered(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToObjectType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(68, null, error);
            }
        }
        try {
            return (Object) ((CallSite) Linkage.cells.get(68).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,Object)Object, used only by cell 68.
     */
    private static MethodType twoObjectsToObjectType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = Object.class;
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Cell 69; gives the directory that the cell 68 listing is run on.
     */
    private static File directoryOf(final Object value) {
        final Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFileType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(69, null, error);
            }
        }
        try {
            return (File) ((CallSite) Linkage.cells.get(69).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 70; its text is passed into the c constructor for the listing.
     */
    private static String text69(final Object value) {
        final Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(70, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(70).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 71; returns the length that becomes preLen.
     */
    private static int lengthOf(final Object value) {
        final Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(71, null, error);
            }
        }
        try {
            return (int) ((CallSite) Linkage.cells.get(71).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 72; gives the log file's text whose length sets where suffixes start.
     */
    private static String text71(final Object value) {
        final Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(72, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(72).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 73; cuts a candidate's text at preLen to get the suffix that is parsed as a date.
     */
    private static String substring72(final Object first, final int second) {
        final Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(73, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(73).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,int)String, used only by cell 73.
     */
    private static MethodType objectIntToStringType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = int.class;
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 74; gives each candidate's text before it is cut.
     */
    private static String text73(final Object value) {
        final Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(74, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(74).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 75; compares a backup's parsed Date with cutoffTime, and true sends the file to
     * deletion.
     */
    private static boolean before(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(75, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(75).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 76; parses a suffix with sdf, and a parse failure reaches the per-file catch unchanged
     * through pass.
     */
    private static Date parseDate(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToDateType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(76, null, error);
            }
        }
        try {
            return (Date) ((CallSite) Linkage.cells.get(76).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,Object)Date, used only by cell 76.
     */
    private static MethodType twoObjectsToDateType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = Object.class;
        return MethodType.methodType(Date.class, types);
    }

    /**
     * Cell 77; deletes an expired backup, and its result is ignored.
     */
    private static boolean deleteOld(final Object value) {
        final Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(77, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(77).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 78; first of the two compressBackups comparisons that enable zipping.
     */
    private static boolean equalsOption78(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(78, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(78).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 79; second comparison, reached only when the first returned false.
     */
    private static boolean equalsOption79(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(79, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(79).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 80; a true result makes zipAndDelete do nothing for that file.
     */
    private static boolean endsWith(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", twoObjectsToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(80, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(80).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 81; gives the text that the cell 80 check tests.
     */
    private static String text80(final Object value) {
        final Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(81, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(81).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 82; gives the parent part passed to the File constructor for the zip.
     */
    private static String text81(final Object value) {
        final Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(82, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(82).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 83; turns the finished builder into the zip file's name.
     */
    private static String text82(final Object value) {
        final Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(83, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(83).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 84; appends the suffix to the zip name builder.
     */
    private static StringBuilder append83(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(84, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(84).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 85; adds the original's text from cell 86 to a new builder.
     */
    private static StringBuilder append84(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(85, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) Linkage.cells.get(85).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 86; gives the original's text used as the base of the zip name.
     */
    private static String text85(final Object value) {
        final Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(86, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(86).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 87; opens the single zip entry, which has to happen before any bytes are written.
     */
    private static void putNextEntry(final Object first, final Object second) {
        final Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoObjectsType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(87, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(87).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 88; gives the text used as the entry name inside the zip.
     */
    private static String text87(final Object value) {
        final Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(88, null, error);
            }
        }
        try {
            return (String) ((CallSite) Linkage.cells.get(88).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 89; a result of -1 ends the copy loop, and an IOException from the target reaches
     * zipAndDelete's catch unchanged through pass.
     */
    private static int read(final Object first, final byte[] second) {
        final Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectBytesToIntType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(89, null, error);
            }
        }
        try {
            return (int) ((CallSite) Linkage.cells.get(89).get()).getTarget().invokeExact(first, second);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,byte[])int, used only by cell 89.
     */
    private static MethodType objectBytesToIntType() {
        final Class<?>[] types = new Class[2];
        types[0] = Object.class;
        types[1] = byte[].class;
        return MethodType.methodType(int.class, types);
    }

    /**
     * Cell 90; writes from offset 0 the count that the last read returned.
     */
    private static void write(final Object first, final byte[] second, final int third, final int fourth) {
        final Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(90, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(90).get()).getTarget().invokeExact(first, second, third, fourth);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object,byte[],int,int)void, used only by cell 90.
     */
    private static MethodType writeType() {
        final Class<?>[] types = new Class[4];
        types[0] = Object.class;
        types[1] = byte[].class;
        types[2] = int.class;
        types[3] = int.class;
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 91; finishes the zip data before the streams are closed.
     */
    private static void finishZip(final Object value) {
        final Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(91, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(91).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * (Object)void, shared by cells 91, 92 and 93.
     */
    private static MethodType voidObjectType() {
        final Class<?>[] types = new Class[1];
        types[0] = Object.class;
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 92; closes the input early so the original can be deleted afterwards.
     */
    private static void closeInput(final Object value) {
        final Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(92, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(92).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 93; closes the zip stream early, before the original is deleted.
     */
    private static void closeZip(final Object value) {
        final Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(93, null, error);
            }
        }
        try {
            ((CallSite) Linkage.cells.get(93).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 94, the last of the 95 cells; deletes the original once its zip is complete, and
     * zipAndDelete ignores the result.
     */
    private static boolean deleteOriginal(final Object value) {
        final Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
            } catch (final LinkageError error) {
                Linkage.keep(94, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) Linkage.cells.get(94).get()).getTarget().invokeExact(value);
        } catch (final Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Holds one linking outcome, a linked value or the LinkageError from trying. cells has 95
     * slots, numbered 0 to 94, each used by exactly one wrapper, with the bootstrap handle itself
     * in cell 1.
     */
    private static final class Linkage {
        /**
         * A new wrapper needs its own new slot; an index of 95 or more makes get throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(95);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so the first outcome stored wins and later ones
         * are dropped; the return reads back whatever the cell now holds, which may be another
         * thread's entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * An entry holding an error rethrows that same error object on every call, so a failed
         * link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are the lookup, name, method type and descriptor in that order, so
         * arguments[2] is the type the target must have; a result that is not a CallSite, or whose
         * target type is not exactly equal, is rejected.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, while any other throwable, including a checked
                // one from invokeWithArguments, is wrapped in BootstrapMethodError, which the
                // wrappers then store as a LinkageError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException each get their own error type, and any
         * other exception becomes IncompatibleClassChangeError, always carrying the same message.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself, so the reflective failure's stack stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call, so the compiler treats the throw as
         * unchecked, while at run time the unchecked cast does nothing and the original throwable,
         * checked or not, is thrown as it is. It never returns normally; the return type only lets
         * callers write throw in front of the call.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
