/*
 * Downloads one named data set from the server in chunks over HTTP, appending each chunk to a log
 * file so an interrupted download can resume from the bytes already saved. startSendQuery builds
 * the request and, through createBaseInfoFile, picks the resume offset. ResultParser decodes each
 * reply, appends its payload and sends the next request until the offset reaches the announced
 * total. The finished file is then size-checked, checksum-checked and unzipped, and
 * AutoSynDataParserTask processes it, reporting back on the main thread through ParserHandler to
 * the caller's Informer. The protocol object, file path, informer and task live in fields, so a
 * new startSendQuery on the same instance replaces them.
 */
package com.zenvotec.crm.basicinfo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvotec.crm.common.Constant;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.StreamUtil;
import com.zenvotec.framework.utils.Zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;

//手动同步基础信息
public class UpOneManualSyncDataProtocol extends HttpProtocol
{
	private final static String TAG	= UpOneManualSyncDataProtocol.class.getSimpleName();
	private static final String UP = "UpOneManualSyncData";	//客户端请求同步数据
	private static final String DN = "DnOneManualSyncData";//服务器转发同步数据请求的指令下行
	/**
	 * Bytes asked for per request; startSendQuery lowers this to 20 KB when the network type is 2.
	 */
	private int mPacketSize = 50 * 1024; //设置默认下载50K数据 如果C网下载20K
	/**
	 * Passed to setMonitorTime before each request; 60 by default and 90 when the network type is
	 * 2.
	 */
	private int mOverTime = 1 * 60; //超时时间
	private AutoSynDataParserTask mTask;
    //存放一个sql解析后的结果
    private DnSynDataProtocol mDnSynDataProtocol = null;
    private String mPathName; //当前的文件路径
    private Informer mInformer;
    /**
     * Checksum announced by the latest reply, compared with the sum computed over the finished
     * file.
     */
    private int mTotalCheckSum = 0;
    
    //开始一个同步
    public boolean startSendQuery(String type, DnSynDataProtocol data, Informer informer)
    {
    	// These values stay changed on this instance for all later requests, including the chunk
    	// requests sent from the parser.
    	if(NetWork.getNetWorkType() == 2)
		{
    		mPacketSize = 20 * 1024;
    		mOverTime = 90;
		}
		mDnSynDataProtocol = data;
		mDnSynDataProtocol.setDataType(type);
		mInformer = informer;
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	//先创建文件
    	createBaseInfoFile();
    	try
        {
            // The request body is 58 bytes: the type name zero-padded to 50 bytes, then the offset
            // and the packet size as 4-byte ints from GpsUtils.
            byte[] dataType = new byte[50];
            
            //表名
            System.arraycopy(type.getBytes(), 0,dataType, 0, type.length());
            baos.write(dataType);
            
            //偏移                         
            byte[] offset =  GpsUtils.intToByteArray(mDnSynDataProtocol.getOffset());
            baos.write(offset);

            //包大小
            byte[] packetLengthByte = GpsUtils.intToByteArray(mPacketSize);
            baos.write(packetLengthByte);

            baos.flush();
            baos.close();
            setMonitorTime(mOverTime);
            try
            {
            	// Replies are decoded by ResultParser.
            	return doRequest(UP, baos.toByteArray(), 3, 60, new ResultParser(), informer);
            }
            catch(IOException e)
            {            		
                e.printStackTrace();
            }
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
		// Reached only after an IOException, and it still reports true.
		return true;
    }
    
    //停止手动同步基础信息
    public boolean stopSynData()
    {
    	// Cancels any running parse task, drops the sync state and informer, then stops the HTTP
    	// request.
    	if(mTask != null)
    	{
    		mTask.cancel(true);
    		mTask = null;
    	}
    	mDnSynDataProtocol = null;
		mInformer = null;
		stopRequest();
		return true;
    }
    
    //建立文件
    private void createBaseInfoFile()
    {
    	// For type X, the log is FILE_ONEMANUALSYNCDATA_DIR + "X.log".
    	mPathName = Constant.FILE_ONEMANUALSYNCDATA_DIR +  mDnSynDataProtocol.getDataType() + ".log";
		File file = new File(Constant.FILE_ONEMANUALSYNCDATA_DIR);
		if (!file.exists())
    	{
    		file.mkdirs();
    	}
    	else
    	{
    		// Offset 0 means a fresh download, so any old log is removed; a non-zero offset keeps
    		// the log for appending.
    		if(mDnSynDataProtocol.getOffset() == 0)		//只有当第一包时才需要删除原有的log
    		{
    			file = new File(mPathName);
        		if(file.exists())	//如果存在，则删除原文件
        		{
        			file.delete();
        		}
    		}
    	}
		
		file = new File(mPathName);
		if(!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}		
		}
		else
		{
			// Counts the log's bytes by reading it through. For example, a log holding 102400
			// bytes sets the offset to 102400, and the next request asks for data from there.
			int nIndex = 0;
			try
			{
				FileInputStream fInputStream = new FileInputStream(mPathName);
				if (fInputStream != null)
				{
					int len = fInputStream.available();
					byte[] buffer = new byte[128 * 1024 * 1 ];
					int index = 0;
					while(index < len)
					{
						int ret = fInputStream.read(buffer);
						index += ret;	
					}
					fInputStream.close();	
					nIndex = index;
				}
				if(nIndex == file.length())
				{
					mDnSynDataProtocol.setOffset(nIndex);		//如果上次下载了一半，设置好偏移位置
				}
				else
				{
					// When the count disagrees with file.length(), the log is deleted and the
					// offset is left as it was.
					file.delete();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
    }
    
	private class ParserHandler extends Handler
    {
        ParserHandler()
        {
            // Built on the main looper, so handleMessage runs on the main thread whichever thread
            // creates the handler.
            super(Looper.getMainLooper());	//在网络线程中创建，解析结果回到主线程
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            DnSynDataProtocol dnProtocol = (DnSynDataProtocol)msg.obj;
            // msg.what carries the ack type. mTask is cleared before the informer is called,
            // because the task has finished by the time its message arrives.
            setAckType(msg.what);
            try
            {
            	mTask = null; //数据保存完毕后置空任务
            	mInformer.informer(getAckType(), dnProtocol);
            } 
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
    }
	
    private class ResultParser extends ParserByte<DnSynDataProtocol>
    {    	
		@Override
		public DnSynDataProtocol parse(byte[] data) throws IOException,
				JSONException
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // The reply starts with one protocol byte that must be 1, then a one-byte name length,
            // then the command name decoded as GBK.
            int protoNum = bais.read();
            if (protoNum != 1) 
            {
                setAckType(2);
                bais.close();
                return mDnSynDataProtocol;
            }
            int typelength = bais.read();    //解析表名。
            byte[] dataType = new byte[typelength];
            bais.read(dataType);
            String dataTypeStr = GpsUtils.getStringNozero(EncodingUtils
                    .getString(dataType, "GBK").trim());
            
            // Only a DN reply carries data; any other command returns the current protocol object
            // unchanged.
            if(dataTypeStr.equals(DN))
            {
				return parseBaseInfo(bais);
            }
            bais.close();
            return mDnSynDataProtocol;
        }
		
	    //解析基础信息数据 转换成对应的类
	    public DnSynDataProtocol parseBaseInfo(ByteArrayInputStream bais) throws IOException,JSONException
	    {
	    	int resultack = 0;
	    	// These four leading bytes are read and then not used.
	    	byte[] dataLenBytes = new byte[4];	//offset + datalen + data最终长度
	    	bais.read(dataLenBytes);
	    	
	    	//解析返回的状态，若为成功则继续解析, 返回 0 为数据不存在
	    	resultack = bais.read();
	    	YXLog.v(TAG, mDnSynDataProtocol.getDataType() + " ack is " + resultack);
	    	mDnSynDataProtocol.setAckType(resultack);
	    	// A result byte of 0 means the server has no data, so ack type 2 is set and nothing is
	    	// written.
	    	if(resultack == 0)
	    	{
	    		setAckType(2);
	    		bais.close();
	    		return mDnSynDataProtocol;
	    	}
	    	
	    	byte[] totallenbytes = new byte[4]; //总的长度
	    	bais.read(totallenbytes);
	    	int totallen= GpsUtils.byteArrayToInt(totallenbytes);
	    	mDnSynDataProtocol.setTotalLen(totallen);	//要解析的总数据长度
	    	
	    	byte[] offsetbytes = new byte[4]; //偏移量
	    	bais.read(offsetbytes);
	    	int offset= GpsUtils.byteArrayToInt(offsetbytes);
	    	mDnSynDataProtocol.setOffset(offset);	    	
	    	
	    	byte[] datalenbytes = new byte[4]; 	//当前下载数据包长度
	    	bais.read(datalenbytes);
	    	int datalen = GpsUtils.byteArrayToInt(datalenbytes);
	    	//长度为0或超出剩余数据，解析出错
	    	if(datalen <= 0 || datalen > bais.available())
	    	{
	    		setAckType(2);
	    		bais.close();
	    		return mDnSynDataProtocol;
	    	}
	    	mDnSynDataProtocol.setDatalen(datalen);
	    	
	    	byte[] buffer = new byte[datalen];
	    	bais.read(buffer);
	    	mDnSynDataProtocol.setData(buffer);

	    	byte[] totalchecksum = new byte[4]; //校验和
	    	bais.read(totalchecksum);
	    	mTotalCheckSum = GpsUtils.byteArrayToInt(totalchecksum);
	    	//保存数据到具体文件
	    	try
			{
	    		// Opened in append mode, so chunks build up in offset order across replies.
	    		FileOutputStream fileOutputStream = new FileOutputStream(mPathName, true);
				if (fileOutputStream != null)
				{
					fileOutputStream.write(mDnSynDataProtocol.getData());
					fileOutputStream.close();
				}
			}
	    	catch (IOException e)
			{
	    		e.printStackTrace();
	    		//因为本地需要偏移下次接着下载，所以发生异常，不能置空，删除当前缓存文件，下次从头开始传，然后设置状态为失败
	    		File file = new File(mPathName);
	    		if(file.exists())
	        	{
	    			file.delete();
	        	}
	    		setAckType(2);
	    		bais.close();
	    		return mDnSynDataProtocol;
			}

	    	// For example, with a total of 120000 and 51200-byte chunks, the offset goes 0, 51200,
	    	// 102400; the third reply carries 17600 bytes, reaches 120000 and falls through to the
	    	// final checks.
	    	int resultOff = mDnSynDataProtocol.getOffset() + mDnSynDataProtocol.getDatalen();
	    	//包没收完 设置成继续下载
	    	if (resultOff < mDnSynDataProtocol.getTotalLen())
			{
	    		setAckType(4);	//设置成继续同步
	    		mDnSynDataProtocol.setOffset(resultOff);	//重新设置偏移量
	    		// The next chunk is requested from inside the parser. Returning null means this
	    		// reply yields no result of its own, and ack type 4 marks the transfer as
	    		// continuing.
	    		startSendQuery(mDnSynDataProtocol.getDataType(), mDnSynDataProtocol, mInformer);
	    		return null;
			}
	    	FileInputStream fInputStream;
	    	int nIndex = 0;
	    	int checkSum = 0;
			try
			{
				fInputStream = new FileInputStream(mPathName);
				if (fInputStream != null)
				{
					int len = fInputStream.available();
					byte[] bufferend = new byte[128 * 1024 * 1];
					int index = 0;
					// Reads in 128 KB blocks, adding each block's checksum over the bytes actually
					// read and counting them in index.
					while(index < len)
					{
						int ret=fInputStream.read(bufferend);
						checkSum += GpsUtils.CalCheckSum(bufferend, ret);
						index  += ret;
					}
					fInputStream.close();	
					nIndex = index;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
	    	
	    	//读取完整文件数据
			fInputStream = new FileInputStream(mPathName);
			try
			{
				mDnSynDataProtocol.setData(StreamUtil.inputStreamToByteArray(fInputStream));
				fInputStream.close();
			}
			catch (Exception e)
			{
				fInputStream.close();
				e.printStackTrace();
			}
			
			// A file size different from the announced total gives ack type 103 and a null result;
			// a checksum mismatch gives 101 and returns the object.
			if(nIndex != mDnSynDataProtocol.getTotalLen())
			{
	    		setAckType(103);
	    		bais.close();
	    		return null;
			}
			if(mTotalCheckSum != checkSum)
			{
				// CHKSUM 错误处理
				setAckType(101);
				bais.close();
	    		return mDnSynDataProtocol;
			}
			//解压
	    	mDnSynDataProtocol.setData(Zip.unZip(mDnSynDataProtocol.getData()));

			byte[] result = mDnSynDataProtocol.getData();
			setAckType(4);
			// Ack type 4 is set here for a finished transfer as well; the unzipped bytes go to a
			// background task, whose result arrives later through ParserHandler.
			mTask = new AutoSynDataParserTask(new ParserHandler(), mDnSynDataProtocol);
			mTask.execute(result);
	  
	    	// 在此完成解析
	    	bais.close();
	    	return mDnSynDataProtocol;
	    }

    }
}
