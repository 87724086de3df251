package com.evmerex.util.pzip;

import com.evmerex.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;

public class HttpProtocolHandler implements ProtocolHandler{

	private HttpClient client;
	private List<CDFile> records;		
	private String url;

	public HttpProtocolHandler (String url) {
		client = new HttpClient();
		this.url = url;
		records = new ArrayList<CDFile>();
	}
	
	/**
	 * In this function we load all the CD records into a list of CDFile
	 */
	public List<CDFile> getRecords(){
		records.clear();
		// A HEAD request supplies Content-Length. A missing or non-numeric header ends in the
		// catch, and the list is returned as it stands.
		HeadMethod hm = new HeadMethod(url);
		
		//configuramos proxy
		Proxy proxy = HttpUtil.getProxy(this.url);
		if(proxy.type()!=Proxy.Type.DIRECT)
		{
			InetSocketAddress addr=(InetSocketAddress) proxy.address();
			//establecemos el proxy obtenido para la url
			client.getHostConfiguration().setProxy(addr.getHostName(), addr.getPort());	
		}
		
		//configuramos parametros al metodo HEAD
		try{
			hm.setFollowRedirects(true);
			int res = client.executeMethod(hm);
			if (res != 200 )
				return records;
//			Get the fixed ending of file: 

			int contentLen = Integer.parseInt(hm.getResponseHeader("Content-Length").getValue());
			
			/*
			 * Protocols such as HTTP 1.1 support byte-ranges in HTTP requests and responses to request 
			 * a selection of bytes instead of the whole entity. We obtain the end of central directory 
			 * record by requesting only the last bytes of the file.
			 */
			int start = Math.max(0, contentLen - 65535 - 22);
			
		    // Once we know the length of the stream, we can do a partial get
		    // on positions that we are interested in 
		  
		    GetMethod gm = new GetMethod(url);	    
		    
		    // configuramos rangos y otros parametros
		    gm.setFollowRedirects(true);
		    // Range ends are inclusive, so the last byte is contentLen-1. Example: contentLen
		    // 100000 requests bytes=34443-99999.
		    gm.addRequestHeader("Range", "bytes="+start+"-"+(contentLen-1));
		    res = client.executeMethod(gm);
		    // Only a partial response is accepted. A server that ignores Range and answers 200
		    // with the whole body yields an empty list.
		    if (res != 206)
		    	return records;
		    
		    //esto es el final del archivo
		    byte[] bytes = gm.getResponseBody();
		    ByteBuffer buff = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		    
		    //buscamos End of central Directory
		    EndOfCD record = null;
		    for (int k=bytes.length-4; k>=0; k--) {
		    	buff.position(k);
		    	// Same search as the local variant: the last signature in the tail wins, and the
		    	// position is rewound before parsing.
		    	if (buff.getInt() == 0x06054b50) {
		    		buff.position(k);
		    		record = new EndOfCD(buff);
		    		break;
		    	}
		    }
		    
		    if (record == null)
		    	return records;
	
		    // tenemos el record lo parseamos
		    int s = record.getCDOffset();
		    // The end is inclusive. Example: offset 1000 and size 500 request bytes=1000-1499.
		    int e = record.getCDOffset() + record.getCDSize() - 1;
		    gm = new GetMethod(url);
		    gm.setFollowRedirects(true);
		    gm.addRequestHeader("Range", "bytes="+s+"-"+e);
		    res = client.executeMethod(gm);
		    if (res != 206)
		    	return records;
	//      Now we get the body and obtain the Central Diectory Files
		    bytes = gm.getResponseBody();
	
		    //obtenemos el archivo en formato ByteBuffer
		    buff = ByteBuffer.wrap(bytes);
		    buff = buff.order(ByteOrder.LITTLE_ENDIAN);//los campos ZIP son little-endian
		    int pos = 0;
		    for (int h=0; h<record.getCDEntries(); h++) {
		    	// 46 is the fixed central directory header size. Stop if the next header would run
		    	// past the received bytes.
		    	if (pos < 0 || pos + 46 > buff.limit())
		    		break;
		    	buff.position(pos);
		    	CDFile cfile = new CDFile(buff);
		    	records.add(cfile);
		    	pos += 46 + cfile.getLenFileName() + cfile.getLenExtra() + cfile.getLenComment(); 
		    }
		} catch (Exception e) {
			
		}
		
		return records;
	}	
	
	public boolean contains(String name) {
		for (CDFile file:records) {
			if (file.getFilename().equals(name))
				return true;
		}
		return false;
	}	

	/**
	 * this function find the centralDirectoryFile that we want to unzipp
	 */
	public ByteBuffer getFile(String filename) {
		for (CDFile file:records) {
			if (file.getFilename().equals(filename)) {
				return getFile(file);
			}
		}
		return null;
	}	

	/**
	 * This method unzipp and returns the file passed as parameter
	 */
	public ByteBuffer getFile(CDFile file){
		int start = file.getOffset();
		// These 46 bytes cover the 30-byte fixed local header, from which LocalFile reads the name
		// and extra lengths.
		int end = file.getOffset()+46-1;
		GetMethod gm = new GetMethod(url);
		gm.setFollowRedirects(true);
		addRange(gm, start, end);        
		try {
			int res = client.executeMethod(gm);
	        if (res != 206) return null;
	        
	        ByteBuffer buff = ByteBuffer.wrap(gm.getResponseBody()).order(ByteOrder.LITTLE_ENDIAN);
	        LocalFile localFile = new LocalFile(buff);
	        // Compressed data begins after the local header's name and extra field, whose lengths
	        // can differ from the central record's.
	        start = file.getOffset() + 30 + localFile.getLenFileName() + localFile.getLenExtra();
	        end = start + file.getCompressedSize() - 1;
	        gm = new GetMethod(url);
	        gm.setFollowRedirects(true);
	        addRange(gm, start, end);        
	        res = client.executeMethod(gm);
	        if (res != 206) return null;    	
            // This check comes after both requests, so non-deflate entries cost two round trips
            // before returning null.
            if (file.getMethod() != ZipEntry.DEFLATED) return null;
            byte[] output = gm.getResponseBody();
            byte[] result = inflate(output, file.getSize());
            if (result == null) return null;
            return ByteBuffer.wrap(result);
        } catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
	}
	
	/**
	 * Both bounds are inclusive byte positions.
	 */
	private void addRange(HttpMethod mth, int start, int end) {
		mth.addRequestHeader("Range", "bytes="+start+"-"+end);
	}

	private static byte[] inflate(byte[] input, int size) throws DataFormatException {
		if (size < 0) return null;
		Inflater decompresser = new Inflater(true);
		try {
			decompresser.setInput(input);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int total = 0;
			// Output is capped at size. The loop stops early when the inflater can make no more
			// progress, and the result is null unless exactly size bytes came out.
			while (total < size) {
				int n = decompresser.inflate(chunk, 0, Math.min(chunk.length, size - total));
				if (n == 0) {
					if (decompresser.finished() || decompresser.needsInput() || decompresser.needsDictionary())
						break;
					continue;
				}
				out.write(chunk, 0, n);
				total += n;
			}
			return total == size ? out.toByteArray() : null;
		} finally {
			decompresser.end();
		}
	}

}
