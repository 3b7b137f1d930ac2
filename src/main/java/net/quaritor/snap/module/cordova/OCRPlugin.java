/*
 * Handles the Cordova "scan" action by reading a card-like image and returning JSON with the raw
 * text under "OCR Result" and a "Classification Result" holding Name, Telephone, Email, Job_Title
 * and Company lists. If the online flag is set, execute calls onlineScan, which uploads the file
 * and ends in processOnlineScanResult or onlineScanError. Otherwise it calls callScan, which runs
 * on-device ML Kit recognition, then processTextRecognitionResult, calssifyOCRRestult and
 * ocrClassification. Both paths finish asynchronously through the callbackContext saved by the
 * latest execute call. The offline path also shares the finalResult map and the static word pools,
 * which are loaded from asset files before each classification.
 */
package net.quaritor.snap.module.cordova;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.inject.Inject;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import preferences.AppSharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.snap.guice.ServiceLocator;
import net.quaritor.snap.ui.activities.base.CordovaBaseActivity;
import net.quaritor.snap.utils.Logger;
import net.quaritor.snap.utils.NetworkCallback;
import net.quaritor.snap.utils.NetworkHelper;
import net.quaritor.snap.utils.StorageHelper;

import app.network.HttpMethod;
import app.network.NetworkRequest;
import app.network.NetworkResponse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public class OCRPlugin extends CordovaPlugin {
    /**
     * Only a gate for checkSpecialString: any line with at least one character on each side of an
     * '@' passes. The addresses themselves are pulled out later with a stricter pattern in
     * ocrClassification.
     */
    private static final String EMAIL_REGEX = "^(.+)@(.+)$";

    /**
     * matches() tests the whole input, so a line passes only if it is exactly one scheme-prefixed
     * URL wrapped in '<' and '>'.
     */
    private static final String URL_REGEX = "<\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]>";

    private static final String URL_REGEX_ALT = "(www.)?[a-zA-Z0-9@:%._\\+~#?&//=]{2,256}\\.[a-z]"
            + "{2,6}\\b([-a-zA-Z0-9@:%._\\+~#?&//=]*)";

    /**
     * Asset file names, joined to the global assets directory in calssifyOCRRestult to build the
     * two static address fields.
     */
    private static final String common_name = "final_common_name.txt";
    private static final String job_title = "final_job_title.txt";

    /**
     * Static, so the pools are shared by every plugin instance. findJobTitle and the name test in
     * ocrClassification read them after the read methods have filled them.
     */
    private static List<String> jobPool = new ArrayList<String>();
    private static Set<String> namePool = new HashSet<String>();

    /**
     * Labels for phone numbers, compared as lowercase substrings of the text before each number.
     * They are checked in the order TEL, FAX, TOLL_FREE, MOBILE, so the first list with a hit
     * wins: "Tel/Fax: " gives "Tel: ", while "Cell: " gives "Mobile: " through "cell".
     */
    private static final List<String> TEL_MATCH = new ArrayList<>(Arrays.asList("tel", "tei", "t.", "t:", "t/", "ti "));
    private static final List<String> FAX_MATCH = new ArrayList<>(Arrays.asList("f:", "fax", "f ", "f.", "f/", "fi "));
    private static final List<String> TOLL_FREE_MATCH = new ArrayList<>(Arrays.asList("free", "toll free"));
    private static final List<String> MOBILE_MATCH = new ArrayList<>(Arrays.asList("m:", "m ", "m.", "m/", "mi ", "mobile", "mob", "c:", "c ", "c.", "c/", "ci ", "cell"));

    private static List<String> classificationText = new ArrayList<String>();
    /**
     * processTextRecognitionResult puts "OCR Result" and calssifyOCRRestult adds "Classification
     * Result" before serialising the whole map. Each offline scan overwrites both keys.
     */
    Map<String, String> finalResult = new HashMap<String, String>();

    /**
     * Sent as the payload of the extra ERROR result in execute's catch block.
     */
    public static final int MEDIA_ERROR = 9;
    /**
     * Replaced on every execute call, so asynchronous results go to the most recent caller's
     * callback.
     */
    public CallbackContext callbackContext;

    private static String common_name_address;
    private static String job_title_address;

    /**
     * scanUrl holds args[0] and is used as a local file path by both scan paths. isOnline comes
     * from Boolean.parseBoolean, so any value other than "true" in any case selects on-device
     * recognition.
     */
    private String scanUrl;
    private boolean isOnline;
    private String deviceId;

    /**
     * The injected fields stay null until initialize calls injectMembers.
     */
    @Inject
    private AppSharedPreferences appSharedPreferences;

    @Inject
    private NetworkHelper networkHelper;

    @Inject
    private StorageHelper storageHelper;

    /**
     * True when the whole line fits any one of the three patterns. ocrClassification extracts
     * emails only from lines that pass.
     */
    private boolean checkSpecialString(String inputStr) {
        return inputStr.matches(EMAIL_REGEX) ||
                inputStr.matches(URL_REGEX) ||
                inputStr.matches(URL_REGEX_ALT);
    }

    /**
     * Uses the same two keys as a successful online result, with the classification given as the
     * text of an empty object, "{}".
     */
    private JSONObject createFallbackJsonObject() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("OCR Result", "Failed to scan the picture. Please try a different picture.");
            jObject.put("Classification Result", new JSONObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    /**
     * Splits the server's ';'-separated field and trims each part: "a; b" gives ["a","b"]. An
     * empty input gives an empty array, and "x;" gives ["x"] because String.split drops trailing
     * empty strings.
     */
    private JSONArray createJsonArrayFromString(String input) {
        JSONArray jsonArray = new JSONArray();
        if (!input.isEmpty()) {
            String[] elements = input.split(";");
            for (String element : elements) {
                jsonArray.put(element.trim());  // Trims any leading/trailing spaces around elements
            }
        }
        return jsonArray;
    }

    /**
     * Set intersection in which duplicates collapse. The caller only checks whether the result is
     * empty.
     */
    private static Set<String> findCommonElements(List<String> list1, List<String> list2) {
        Set<String> set = new HashSet<>(list1);
        set.retainAll(list2);
        return set;
    }

    public void callScan(String filePath) {
        runTextRecognition(filePath);
    }

    /**
     * Loads both pools, then classifies the lines. Any exception, such as a missing asset file or
     * a failure while parsing a phone match, is replaced by five empty lists, so the JSON always
     * carries every key. The classification is serialised to text and stored as a string value, so
     * it arrives as JSON nested inside a string, the same way the online path nests it.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void calssifyOCRRestult(List<String> ocrRestult) throws IOException{
        Map<String, List<Object>> classificationRestult;
        try {
            // Both paths are rebuilt from storageHelper on every call, so storageHelper must
            // already be injected.
            job_title_address = storageHelper.getGlobalAssetsDirectory()+ File.separator + job_title;
            common_name_address = storageHelper.getGlobalAssetsDirectory()+ File.separator + common_name;
            readJobTitles();
            readCommonNames();
            classificationRestult = ocrClassification(ocrRestult);
        } catch (Exception e) {
            e.printStackTrace();
            classificationRestult = new HashMap<>();
            classificationRestult.put("Name", new ArrayList<Object>());
            classificationRestult.put("Telephone", new ArrayList<Object>());
            classificationRestult.put("Email", new ArrayList<Object>());
            classificationRestult.put("Job_Title", new ArrayList<Object>());
            classificationRestult.put("Company", new ArrayList<Object>());
        }
        String jsonText = JSONValue.toJSONString(classificationRestult);
        finalResult.put("Classification Result", jsonText);
        String finalJsonText = JSONValue.toJSONString(finalResult);
        // cordova is set by initialize. Without it the result is built but not sent.
        if(cordova != null){
            sendSuccessResult(finalJsonText);
        }
    }

    /**
     * Only "scan" is handled. Returning false for any other action tells Cordova the action is
     * unknown.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;

        if (action.equals("scan")) {
            this.scanUrl = args.getString(0);
            this.isOnline = Boolean.parseBoolean(args.getString(1));

            // The catch block covers only synchronous failures. Asynchronous failures are reported
            // later through onlineScanError.
            try {
                if (this.isOnline) {
                    onlineScan(this.scanUrl);
                } else {
                    this.callScan(this.scanUrl);
                }
            } catch (IllegalArgumentException | IOException e) {
                Logger.logError("OCRPlugin [execute] IllegalArgumentException " + e);
                this.callbackContext.error("Illegal Argument Exception");
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, MEDIA_ERROR));
                return true;
            }

            // NO_RESULT with keepCallback leaves the JavaScript callback open, so the later
            // success or error from the recognizer or the network callback can still be delivered
            // to it.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        }
        return false;
    }

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        ServiceLocator.getInstance().getInjector().injectMembers(this);
    }

    /**
     * Returns the longest pool entry that occurs in the lowercased input and also shares at least
     * one whole space-separated word with it, or "" if none does. For "senior sales manager" with
     * the pool {"manager","sales manager"}, both entries qualify and "sales manager" is returned.
     * For the input "director", the entry "cto" is a substring but not a word, so it is skipped.
     */
    public String findJobTitle(String inputString) {
        String output = "";
        inputString = inputString.toLowerCase();

        for (String testJobTitle : jobPool) {
            List<String> titleWords = Arrays.asList(testJobTitle.split(" "));
            List<String> inputWords = Arrays.asList(inputString.split(" "));

            if (inputString.indexOf(testJobTitle) >= 0 && findCommonElements(titleWords, inputWords).size() > 0) {
                // The comparison is strictly longer, so of two entries with equal length, the
                // earlier one in the file is kept.
                if (testJobTitle.length() > output.length()) {
                    output = testJobTitle;
                }
            }
        }
        return output;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public Map<String, List<Object>> ocrClassification(List<String> bloomText) {
        List<String> name = new ArrayList<>();
        List<String> jobTitle = new ArrayList<>();
        List<String> email = new ArrayList<>();
        List<String> tel = new ArrayList<>();

        for (String text : bloomText) {
            if (checkSpecialString(text)) {
                String regex = "[\\w.+-]+@[\\w-]+\\.[\\w.-]+";
                Pattern p = Pattern.compile(regex);
                ArrayList<String> matchList = new ArrayList<>();

                Matcher m = p.matcher(text);
                while (m.find()) {
                    matchList.add(m.group());
                }
                email.addAll(matchList);
            }

            // Keeps only letters, digits, '@' and whitespace, so "John O'Neil," becomes "John
            // ONeil". The line counts as a name only if every word is in namePool and there are at
            // least two words, so "Mary" alone is rejected.
            String cleanText = text.replaceAll("[^a-zA-Z0-9@\\s]", "");
            cleanText = cleanText.trim();
            String[] textWordList = cleanText.split("\\s");

            boolean isName = true;
            for (String textWord : textWordList) {
                if (!namePool.contains(textWord.toLowerCase())) {
                    isName = false;
                }
            }

            if (isName && cleanText.split("\\s").length > 1) {
                name.add(cleanText);
            }

            // Turns a '|' or 'l' next to a digit into '1', so "555-l234" becomes "555-1234". Each
            // replacement, including comma to dot, keeps the length unchanged, so offsets found in
            // cleanTelText still index the original text.
            String cleanTelText = text.replaceAll("(?<=\\d)(\\||l)|([\\||l])(?=\\d)", "1");
            cleanTelText = cleanTelText.replace(",", ".");

            // End offset of the previous number, so each label search looks only at the text
            // between the previous number and this one.
            int startConsider = 0;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // With the "US" region, numbers written without a country code are parsed as US
            // numbers.
            for (PhoneNumberMatch match : phoneUtil.findNumbers(cleanTelText, "US")) {
                String category = "Tel: ";

                // Reads the offsets back from the match's text form "... [start,end) raw": the
                // part between '[' and ')' is split at the comma. For "Tel: 555 123 4567", rawNum
                // is "5,17".
                String str = match.toString();
                int start = str.indexOf("[") + 1;
                int end = str.indexOf(")");

                String rawNum = str.substring(start, end);

                start = Integer.valueOf(rawNum.substring(0, rawNum.indexOf(",")));
                end = Integer.valueOf(rawNum.substring(rawNum.indexOf(",") + 1));

                // A number at offset 0 has no text before it and keeps "Tel: ". In "T: 212 555
                // 0100 F: 212 555 0199", the first number sees "T: " and gets Tel, and the second
                // sees only " F: " and gets Fax.
                if (start != 0) {
                    String truncatedText = text.substring(startConsider, start);

                    if (TEL_MATCH.stream().anyMatch(word -> truncatedText.toLowerCase().contains(word.toLowerCase()))) {
                        category = "Tel: ";
                    } else if (FAX_MATCH.stream().anyMatch(word -> truncatedText.toLowerCase().contains(word.toLowerCase()))) {
                        category = "Fax: ";
                    } else if (TOLL_FREE_MATCH.stream().anyMatch(word -> truncatedText.toLowerCase().contains(word.toLowerCase()))) {
                        category = "Toll Free: ";
                    } else if (MOBILE_MATCH.stream().anyMatch(word -> truncatedText.toLowerCase().contains(word.toLowerCase()))) {
                        category = "Mobile: ";
                    } else {
                        category = "Tel: ";
                    }
                }

                // The text after ") " is the raw matched number, giving entries such as "Fax: 212
                // 555 0199".
                tel.add(category + match.toString().substring(match.toString().indexOf(")") + 2));

                startConsider = end;
            }

            String res = findJobTitle(cleanText);

            // Accepts the title only if the cleaned line is longer than 3 characters, a title was
            // found, and the title contains none of the names collected so far, from this line or
            // earlier ones.
            if (cleanText.length() > 3 && res != "" && !name.stream().anyMatch(word -> res.toLowerCase().contains(word.toLowerCase()))) {
                // The pool is lowercase, so only first letters change: "sales manager" becomes
                // "Sales Manager", and single-letter words are uppercased.
                String[] words = res.split(" ");
                for (int j = 0; j < words.length; j++) {
                    String word = words[j];
                    if (word.length() > 1) {
                        words[j] = word.substring(0, 1).toUpperCase() + word.substring(1);
                    } else {
                        words[j] = word.toUpperCase();
                    }
                }
                jobTitle.add(String.join(" ", words));
            }
        }

        // Remove job titles that overlap with detected names
        HashSet<String> deduplicatedHashset = new HashSet<>(jobTitle);
        // Removal works on a list copy while the set is iterated. Unlike the check inside the
        // loop, this compares against every name on the card in both directions. The output order
        // follows the HashSet, not the card.
        ArrayList<String> deduplicatedJobTitle = new ArrayList<>(deduplicatedHashset);

        for (String job : deduplicatedHashset) {
            for (String nameString : name) {
                if (job.toLowerCase().contains(nameString.toLowerCase()) || nameString.toLowerCase().contains(job.toLowerCase())) {
                    deduplicatedJobTitle.remove(job);
                }
            }
        }

        if (name.isEmpty() && !email.isEmpty()) {
            name.add(email.get(0).split("@")[0].replace(".", " "));
        }

        String company = "";
        if (!email.isEmpty()) {
            String firstEmail = email.get(0);
            try {
                String emailDomain = firstEmail.split("@")[1];
                emailDomain = emailDomain.split("\\.")[0];
                company = emailDomain;
                List<String> freeMailDomains = Arrays.asList("hotmail", "gmail", "outlook", "yahoo");
                if (freeMailDomains.contains(company)) {
                    company = "";
                }
            } catch (Exception e) {
                // Ignore
            }
        }

        // Format company info
        if (company.length() == 1) {
            company = company.toUpperCase();
        } else if (company.length() > 1) {
            // For example, "ACME" becomes "Acme".
            company = company.substring(0, 1).toUpperCase() + company.substring(1).toLowerCase();
        }

        // Format first and last names
        ArrayList<String> formattedFullName = new ArrayList<>();
        for (String fullName : name) {
            String[] dividedName = fullName.split(" ");
            List<String> formattedDividedName = new ArrayList<>();
            for (String firstOrLast : dividedName) {
                if (firstOrLast.length() > 1) {
                    // For example, "JOHN SMITH" becomes "John Smith".
                    formattedDividedName.add(firstOrLast.substring(0, 1).toUpperCase() + firstOrLast.substring(1).toLowerCase());
                } else {
                    formattedDividedName.add(firstOrLast.toUpperCase());
                }
            }
            formattedFullName.add(String.join(" ", formattedDividedName));
        }

        // Final classification result
        Map<String, List<Object>> result = new HashMap<>();
        result.put("Name", new ArrayList<>(formattedFullName));
        result.put("Telephone", new ArrayList<>(tel));
        result.put("Email", new ArrayList<>(email));
        result.put("Job_Title", new ArrayList<>(deduplicatedJobTitle));
        // Company is always a one-element list, which may hold "", whereas the failure map in
        // calssifyOCRRestult uses an empty list.
        result.put("Company", new ArrayList<>(Arrays.asList(company)));

        return result;
    }

    /**
     * Reports a missing file through onlineScanError and returns without contacting the server.
     * Otherwise it posts the file as multipart data to "agentProxy/cardreader" under the base URL
     * stored for the tenant device. The server's reply is routed to processOnlineScanResult or
     * onlineScanError.
     */
    public void onlineScan(String scanUrl) throws IOException {
        File file = new File(scanUrl);
        if (!file.exists()) {
            onlineScanError("Cannot find file");
            return;
        }
        // The hosting activity must be a CordovaBaseActivity, because the cast fails for any other
        // activity.
        deviceId = ((CordovaBaseActivity) cordova.getActivity()).getTenantDeviceId();
        String baseUrl = appSharedPreferences.getBaseUrl(deviceId);
        String url = baseUrl + "agentProxy/cardreader";

        NetworkRequest request = new NetworkRequest();
        request.setDeviceId(deviceId);
        request.setUrl(url);
        request.setMethod(HttpMethod.POST);
        request.setUploadFile(file);
        request.addHeader("Content-Type", "multipart/form-data");

        networkHelper.send(request, new NetworkCallback() {
            @Override
            public void onFailure(NetworkResponse response) {
                String errorMessage = response.getBody();
                onlineScanError(errorMessage);
            }

            @Override
            public void onSuccess(NetworkResponse response) {
                String resultBody = response.getBody();
                processOnlineScanResult(resultBody);
            }
        });
    }

    /**
     * Used by both scan paths despite its name. It wraps the message as {"Error": message} and
     * sends it through the error callback.
     */
    public void onlineScanError(String errorMessage) {
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("Error", errorMessage);
            sendErrorResult(errorObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "Data" as text that parses to JSON holding code.Result. The fields in that result
     * are ';'-separated strings. If any required level is missing, the JSONException leads to the
     * fallback object. An empty OcrRaw is replaced by the failure message, and the classification
     * is stored as a string to match the offline format.
     */
    public void processOnlineScanResult(String responseBody) {
        JSONObject jObject;
        try {
            // Parse the response body to extract OCR result and classification data
            JSONObject objectBody = new JSONObject(responseBody);
            String data = objectBody.getString("Data");
            JSONObject objData = new JSONObject(data);
            JSONObject objCode = objData.getJSONObject("code");
            JSONObject objResult = objCode.getJSONObject("Result");

            // Extract and handle the OCR result
            String jsonOCRRaw = objResult.optString("OcrRaw", "");
            jsonOCRRaw = jsonOCRRaw.isEmpty() ? "Failed to scan the picture. Please try a different picture." : jsonOCRRaw;

            // Prepare classification result JSON object
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Company", createJsonArrayFromString(objResult.optString("Company", "")));
            jsonObject.put("Email", createJsonArrayFromString(objResult.optString("Email", "")));
            jsonObject.put("Telephone", createJsonArrayFromString(objResult.optString("Telephone", "")));
            jsonObject.put("Job_Title", createJsonArrayFromString(objResult.optString("Job_Title", "")));
            jsonObject.put("Name", createJsonArrayFromString(objResult.optString("Name", "")));

            // Create the final JSON object with OCR result and classification result
            jObject = new JSONObject();
            jObject.put("OCR Result", jsonOCRRaw);
            jObject.put("Classification Result", jsonObject.toString());

        } catch (JSONException e) {
            jObject = createFallbackJsonObject();
        }

        // Send the success result back
        sendSuccessResult(jObject.toString());
    }



    @RequiresApi(api = Build.VERSION_CODES.N)
    public void processTextRecognitionResult(Text texts) throws IOException {
        List<String> lines = new ArrayList<>();
        String resultText = texts.getText();
        if (resultText.isEmpty()) {
            finalResult.put("OCR Result", "Failed to scan the picture. Please try a different picture.");
        } else {
            finalResult.put("OCR Result", resultText);
        }

        for (Text.TextBlock block : texts.getTextBlocks()) {
            block.getText();
            for (Text.Line line : block.getLines()) {
                String lineText = line.getText();
                lines.add(lineText);
            }
        }
        calssifyOCRRestult(lines);
    }

    /**
     * Stores trimmed, lowercased, non-blank lines. The pool is a set, so repeated names collapse.
     * A missing file throws, and calssifyOCRRestult catches the exception.
     */
    public void readCommonNames() throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(common_name_address))) {
            String line;
            while ((line = br.readLine()) != null) {
                String text = line.trim().toLowerCase();
                if (text.length() > 0) {
                    namePool.add(text);
                }
            }
        }
    }

    /**
     * Titles are stored trimmed and lowercased, matching the lowercased input in findJobTitle. Blank
     * lines are skipped.
     */
    public void readJobTitles() throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(job_title_address))) {
            String line;
            while ((line = br.readLine()) != null) {
                String text = line.trim().toLowerCase();
                if (text.length() > 0) {
                    jobPool.add(text);
                }
            }
        }
    }

    /**
     * An image that cannot be loaded is reported through onlineScanError before recognition
     * starts. Recognition with the Latin options runs asynchronously, and each listener closes the
     * recognizer before handling its outcome.
     */
    public void runTextRecognition(String filePath) {
        Context context = cordova.getActivity().getApplicationContext();
        Uri uriFilePath = Uri.parse("file://" + filePath);
        InputImage image = null;
        try {
            image = InputImage.fromFilePath(context, uriFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            onlineScanError(e.getMessage());
            return;
        }

        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer.process(image)
                .addOnSuccessListener(new OnSuccessListener<Text>() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onSuccess(Text texts) {
                        recognizer.close();
                        try {
                            processTextRecognitionResult(texts);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                recognizer.close();
                                e.printStackTrace();
                                onlineScanError(e.getMessage());
                            }
                        });
    }

    /**
     * Uses the context from the latest execute call. A result without keepCallback ends that
     * callback.
     */
    public void sendErrorResult(String error) {
        this.callbackContext.error(error);
    }

    public void sendSuccessResult(String result) {
        this.callbackContext.success(result);
    }
}
