unit Statements;

{ Every kind of statement; the corpus of the OPParser tests. }

interface

uses SysUtils, Classes;

type
  TCounter = class(TObject)
  private
    FCount: Integer;
  public
    constructor Create(Start: Integer);
    procedure Add(N: Integer); virtual;
    function Total: Integer;
  end;

  TSafeCounter = class(TCounter)
    procedure Add(N: Integer); override;
  end;

function Classify(C: Char): Integer;
procedure Fill(var A: array of Integer);

implementation

constructor TCounter.Create(Start: Integer);
begin
  inherited Create;
  FCount := Start;
end;

procedure TCounter.Add(N: Integer);
begin
  FCount := FCount + N;
end;

function TCounter.Total: Integer;
asm
  MOV EAX, [EAX].FCount
end;

procedure TSafeCounter.Add(N: Integer);
begin
  try
    inherited Add(N);
    inherited;
  except
    on E: EOverflow do
      raise Exception.Create('overflow') at @TSafeCounter.Add;
    on EMathError do ;
  else
    raise;
  end;
end;

function Classify(C: Char): Integer;
// a comment line
begin
  case C of
    'a'..'z', 'A'..'Z': Result := 1;
    '0'..'9': begin Result := 2; end;
    #0, ' ': ;
  else
    Result := 0;
    Exit;
  end;
end;

procedure Fill(var A: array of Integer);
label 1, Again;
var
  I, J: Integer;
  List: TStringList;

  function Next(K: Integer): Integer;
  begin
    Next := K + 1
  end;

begin
  I := 0;
Again:
  if I < High(A) then
    I := Next(I)
  else if I > 100 then
    goto 1
  else
    I := 0;
  for I := Low(A) to High(A) do
    A[I] := I;
  for J := High(A) downto 0 do begin
    if A[J] = 0 then Continue;
    if J = 3 then Break;
  end;
  while I > 0 do Dec(I);
  repeat
    Inc(I);
    asm NOP end;
  until I >= 10;
  List := TStringList.Create;
  try
    with List, TCounter.Create(1) do
    begin
      Add('one');
      Sorted := True;
    end;
  finally
    List.Free;
  end;
1:
end;

end.
