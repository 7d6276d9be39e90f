/*
 * Keeps non-incentive link requests in a map keyed by product id and mirrors it to a text file
 * with one pipe-separated line per request. Every public call first reloads the map from the file,
 * and mutating calls then rewrite the whole file, so the file is the record and the map is rebuilt
 * on each call. Each line holds id, campaign name, value, money, currency, package name, action
 * type, session code and the tracker flag.
 */
package vn.alvirix.util.offers.localpreference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

import vn.alvirix.util.ads.utils.FileUtils;
import vn.alvirix.util.ads.utils.offline.Product;
import vn.alvirix.util.ads.utils.offline.requests.GetLinkRequest;

public class NonIncentPreferenceFileHandler {
	/**
	 * Bound to the store file at construction and replaced by save each time it writes.
	 */
	private File pendingRequestsFile;
	private String strFolderName;
	private String strFileName;
	/**
	 * Cleared and refilled by every read; getRequestsList hands out this same map.
	 */
	private ConcurrentHashMap<String, GetLinkRequest.LinkRequest> requests;
	public NonIncentPreferenceFileHandler(String path, String fileName) {
		pendingRequestsFile = FileUtils.getFile(path, fileName);
		strFolderName = path;
		strFileName = fileName;
		requests = new ConcurrentHashMap<String, GetLinkRequest.LinkRequest>();
		// A missing file makes FileInputStream throw; read catches it and leaves the map empty.
		read();
	}
	public ConcurrentHashMap<String, GetLinkRequest.LinkRequest> getRequestsList(){
		read();
		return requests;
	}
	public void putReqest(GetLinkRequest.LinkRequest request){
		read();
		// A request with the same product id replaces the stored one.
		requests.put(request.getProduct().getId(), request);
		save();
	}
	public GetLinkRequest.LinkRequest getRequestById(String requestId){
		if(requestId == null) return null;
		read();
		return requests.get(requestId);
	}
	public GetLinkRequest.LinkRequest getRequestByPackage(String packageName){
		// Only the argument is trimmed; stored package names are compared exactly, by a linear
		// scan.
		if(packageName == null || packageName.trim().equals("")) return null;
		read();
		for(GetLinkRequest.LinkRequest request : requests.values()){
			if(packageName.trim().equals(request.getProduct().getPackageName())){
				return request;
			}
		}
		return null;
	}
	public boolean removeRequest(GetLinkRequest.LinkRequest request){
		read();
		// Presence is judged by the product id key alone, not by the rest of the request.
		if (request == null || !requests.containsKey(request.getProduct().getId())) {
            return false;
        }
		requests.remove(request.getProduct().getId());
		save();
		return true;
	}
	private boolean save() {
		try {
			pendingRequestsFile = FileUtils.getNewFile(strFolderName,strFileName);
			// Opened in append mode on the file from FileUtils.getNewFile, then every entry of the
			// map is written.
			FileWriter f = new FileWriter(pendingRequestsFile, true);
			BufferedWriter bw = new BufferedWriter(f);
			for (GetLinkRequest.LinkRequest request : requests.values()) {
				// A pipe or line break inside any field would shift the columns when read back.
				bw.write(request.getProduct().getId() + "|"
						+ request.getProduct().getCampaignName() + "|" + request.getProduct().getAlvirixValue() + "|"
						+ request.getProduct().getMoney() + "|" + request.getProduct().getCurrency() + "|"
						+ request.getProduct().getPackageName() + "|" + request.getProduct().getActionType() + "|"
						+ request.getSessionCode() +"|" +  request.getProduct().isHasTracker() + "\n");
			}

			bw.flush();
			bw.close();	
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	} 
	
	private void read() {
		// Clearing first drops entries that are no longer in the file.
		requests.clear();
		InputStream fis;
		try {
			fis = new FileInputStream(pendingRequestsFile);
			 //don't change the "UTF-8"
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));

            String line;
            while ((line = br.readLine()) != null) {
                // Example: "p1|C|5|100|USD|com.x|install|s9|true" yields 9 parts; split drops
                // trailing empty fields, so a line with an empty session code and no flag has too
                // few parts and is skipped.
                String[] split = line.split("\\|");
                Product product = new Product();
                try {
	               product.setId(split[0]);
	               product.setCampaignName(split[1]);
	               // A non-numeric value throws NumberFormatException, and the inner catch skips
	               // just that line.
	               product.setAlvirixValue(Integer.parseInt(split[2]));
	               product.setMoney(Integer.parseInt(split[3]));
	               product.setCurrency(split[4]);
	               product.setPackageName(split[5]);
	               product.setActionType(split[6]);
	               GetLinkRequest.LinkRequest request = new GetLinkRequest.LinkRequest(product);
	               request.setSessionCode(split[7]);
	               // Lines with only 8 fields load with the product's tracker flag left unset.
	               if (split.length > 8)
	            	   product.setHasTracker(Boolean.parseBoolean(split[8]));
	               requests.put(product.getId(), request);
                } catch (Exception e) {
				}
            }
            br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
